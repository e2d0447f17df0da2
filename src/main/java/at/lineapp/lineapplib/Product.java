/*
 * Enumerates the two product variants as plain constants.
 */
package at.lineapp.lineapplib;

public enum Product {
	FLUX, CAST
}
