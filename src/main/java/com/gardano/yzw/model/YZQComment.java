package com.gardano.yzw.model;

import java.io.Serializable;

public class YZQComment implements Serializable {
}
