/*
 * An empty class in the test package, with no members.
 */
package com.obtaren.test;

public class RedisTest {
}
