/*
 * Empty holder class with no fields or methods of its own.
 */
package com.example.asus.lghwxautoreply.other;

public class ItemViewHolder {
}
