package com.norvezo.etfetion;

/**
 * 标记接口
 */
public interface DragListener {
}
