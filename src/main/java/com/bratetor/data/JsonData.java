package com.bratetor.data;

/** Holder type that DataControl declares and returns from getJsonData; no member is used. */
public class JsonData {
}
