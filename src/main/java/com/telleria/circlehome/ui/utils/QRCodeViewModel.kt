/*
 * Holds a QR code bitmap in LiveData, created on first access, for observers to watch.
 */
package com.telleria.circlehome.ui.utils

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class QRCodeViewModel : ViewModel() {
    val qrCode: MutableLiveData<Bitmap> by lazy { MutableLiveData<Bitmap>() }

}
