package com.umeng.update;

/** Stands in for Umeng update's description of an available version; no version is ever offered here. */
public class UpdateResponse {
}
