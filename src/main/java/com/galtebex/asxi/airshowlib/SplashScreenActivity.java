/*
 * Declares an activity that inherits all its behaviour from MainActivity unchanged.
 */
package com.galtebex.asxi.airshowlib;

public class SplashScreenActivity extends MainActivity{



}
