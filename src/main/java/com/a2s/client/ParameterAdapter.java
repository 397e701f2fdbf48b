/*
 * Has no members, and its private constructor stops any instance being created.
 */
package com.a2s.client;

public class ParameterAdapter {

	private ParameterAdapter() {

	}

}
