package com.norvezo.etfetion;

abstract interface SelectionCallback {
	abstract void onSelected(String uri);
}
