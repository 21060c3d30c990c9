/*
 * Base model class whose only member is a protected int state for subclasses.
 */
package com.alibaba.mobileim.gingko.model.c;

public class BaseModel {
	protected int state;

}
