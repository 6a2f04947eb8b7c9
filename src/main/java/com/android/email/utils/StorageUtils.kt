/*
 * Turns byte counts into sizes for display: either a whole number of mebibytes, or a formatted
 * string from the COUI unit converter. Non-positive input maps to zero in both.
 */
package com.android.email.utils

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.android.email.R
import com.garberex.appcompat.unitconversionutil.COUIUnitConversionUtils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object StorageUtils {
  private const val TAG = "StorageUtils"

  @JvmStatic
  fun createUnitConversionUtils(context: Context): COUIUnitConversionUtils =
      COUIUnitConversionUtils(context)

  @JvmStatic
  @VisibleForTesting
  fun convertByteSizeToMB(byteSize: Long): Int {
    if (byteSize <= 0) return 0
    try {
      // The Long division by 1024 * 1024 runs first, so any fraction is gone before formatting;
      // for example, 1,572,864 bytes gives 1. US symbols keep a dot as the decimal separator, so
      // toFloat can parse the text.
      val newByteSize =
          DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(byteSize / (1024 * 1024))
      return newByteSize.toFloat().toInt()
    } catch (e: Throwable) {
      LogUtils.error(TAG, "convertByteSizeToMB.err->" + e.message)
    }
    return 0
  }

  @JvmStatic
  fun formatHumanReadableSize(byteSize: Long): String {
    if (byteSize <= 0) return ResourcesUtils.getApplicationContext().getString(R.string.bytes, "0")
    val utils = createUnitConversionUtils(ResourcesUtils.getApplicationContext())
    try {
      // An IllegalArgumentException from the converter falls through to the same zero-bytes string
      // used for non-positive sizes.
      return utils.getUnitValue(byteSize)
    } catch (e: IllegalArgumentException) {
      LogUtils.info(TAG, "convertToHumanReadableSize byteSize: $byteSize e: ${e.message}")
    }
    return ResourcesUtils.getApplicationContext().getString(R.string.bytes, "0")
  }
}
