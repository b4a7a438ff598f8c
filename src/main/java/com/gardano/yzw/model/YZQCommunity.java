package com.gardano.yzw.model;

import java.io.Serializable;

public class YZQCommunity implements Serializable {
}
