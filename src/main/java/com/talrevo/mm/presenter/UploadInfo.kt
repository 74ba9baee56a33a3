/*
 * Mutable holder that pairs a local image Uri with its url and picture id.
 */
package com.talrevo.mm.presenter

import android.net.Uri

class UploadInfo(var uri: Uri, var url: String, var picId: Int)
