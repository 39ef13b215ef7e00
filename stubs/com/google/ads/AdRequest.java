/*
 * Stand-in for the old AdMob SDK's AdRequest, which no registry serves. Called members only.
 */
package com.google.ads;

public class AdRequest {
}
