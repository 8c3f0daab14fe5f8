/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.calbera.pocketfitness.model;

public class TestModel {
}
