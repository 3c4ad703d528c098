/*
 * Names the three image outcomes: camera, library or deleted.
 */
package com.seldezo.ui

enum class ImageSource {
	FROM_CAMERA,
	FROM_LIBRARY,
	DELETED
}
