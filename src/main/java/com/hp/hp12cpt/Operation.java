package com.hp.hp12cpt;

// A class to store the actual operation to perform
public class Operation {
	// The operator used in the operation as a String
	String operator;
	// Name of the operation
	String name;
	// Array of integer Ids of the buttons used in the operation
	int[] keyCodes;
	// Operand/s used as input for the operator
	String[] operands;
	// The expected result of the operation
	String expectedRes;
	// Expression to get the result
	String expression;
}
