/*
 * Declares an empty class with no fields or methods.
 */
package com.belmebex.ui.datagrid;

public class PacketInitializer {
  
}
