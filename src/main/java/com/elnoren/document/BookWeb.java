package com.elnoren.document;

/**
 * The content of a web-book resource.
 */
public class BookWeb {
}
