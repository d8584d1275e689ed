/*
 * Declares an empty public class Details26 that has no fields or methods.
 */
package in.gida.konnect.Frags;

public class Details26 {
}
