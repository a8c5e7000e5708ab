package com.pelneno.mobilereload.mycelcom.data;

/**
 * A bill entry of BaseActivity's shared bill list.
 */
public class BillObject {
}
