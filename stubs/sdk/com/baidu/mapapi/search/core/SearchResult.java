package com.baidu.mapapi.search.core;

/** Stands in for the Baidu search SDK's result base: the outcome code of a search. */
public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
