/*
 * Adds nothing to UMLUser; it only gives it a class in this package.
 */
package com.melredor;

import com.melredor.sdk.plugin.UMLUser;

public class MelreDorUser extends UMLUser {
}
