/*
 * Holds a debug switch fixed at false and prints debug text to standard output.
 */
package com.landafen.xflat;

final class DebugLog {
  final static boolean DEBUG = false;

  final static void log(String text){
    System.out.println(text);
  }
}
