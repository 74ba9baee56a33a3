/*
 * Subclass of RoomBean that adds no fields or methods of its own.
 */
package com.talrevo.mm.bean.room;

public class RoomCreateItemBean extends RoomBean{
}
