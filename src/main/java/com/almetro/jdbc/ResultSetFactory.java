package com.almetro.jdbc;

/**
 * C12 imports this class and calls nothing on it, so it has no members.
 */
public class ResultSetFactory {
}
