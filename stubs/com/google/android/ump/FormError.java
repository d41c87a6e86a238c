// Stand-in for the User Messaging Platform's FormError: the stand-in's forms never fail.
package com.google.android.ump;

public class FormError {
}
