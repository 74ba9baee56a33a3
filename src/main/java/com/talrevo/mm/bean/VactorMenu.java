package com.talrevo.mm.bean;

/**
 * An entry of the vactor menu carried by Event.VactorMenuUpdate; no field of it is read in the app.
 */
public class VactorMenu {
}
