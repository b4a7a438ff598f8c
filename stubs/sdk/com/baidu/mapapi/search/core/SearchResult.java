/*
 * Stand-in for the Baidu map SDK's SearchResult: the outcome of a search, error NO_ERROR when it
 * found something.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public ERRORNO error;

    public enum ERRORNO {
        NO_ERROR
    }
}
