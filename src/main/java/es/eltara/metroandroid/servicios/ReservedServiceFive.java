/*
 * Declares an empty abstract class with no fields or methods.
 */
package es.eltara.metroandroid.servicios;

public abstract class ReservedServiceFive {
}
