package com.telleria.circlehome.hw.net

import android.annotation.SuppressLint
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import logging.Logger

/**
 * A trust manager that delegates to the platform default trust manager
 * and logs certificate errors before rejecting them.
*/
@SuppressLint("CustomX509TrustManager")
class DelegatingTrustManager : X509TrustManager {

  /**
   * Stays null if setup fails; the check methods then reject every chain, and getAcceptedIssuers
   * returns an empty array.
   */
  private var delegate: X509TrustManager? = null

  init {
    try {
      val factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
      // Using null here initialises the TMF with the default trust store.
      factory.init(null as KeyStore?)
      val trustManagers = factory.trustManagers
      // Use the first trust manager in the list as the delegate
      delegate = trustManagers[0] as X509TrustManager
    } catch (e: NoSuchAlgorithmException) {
      // Only these two exceptions are caught, so setup failure leaves the delegate null instead of
      // failing construction.
      Logger.exception(TAG, "", e)
    } catch (e: KeyStoreException) {
      Logger.exception(TAG, "", e)
    }
  }

  override fun checkClientTrusted(certs: Array<X509Certificate>?, authType: String?) {
    // With no delegate the chain is rejected, never accepted.
    val trustManager = delegate ?: throw CertificateException("No default trust manager")
    try {
      trustManager.checkClientTrusted(certs, authType)
    } catch (e: CertificateException) {
      // The error is logged and then rethrown, so the handshake still fails.
      Logger.error(TAG, "checkClientTrusted error ", e)
      throw e
    }
  }

  override fun checkServerTrusted(
    certificates: Array<X509Certificate>?,
    authType: String?
  ) {
    val trustManager = delegate ?: throw CertificateException("No default trust manager")
    try {
      trustManager.checkServerTrusted(certificates, authType)
    } catch (e: CertificateException) {
      // Server failures log only the message, at debug level.
      Logger.debug(TAG, "checkServerTrusted error " + e.message)
      throw e
    }
  }

  override fun getAcceptedIssuers(): Array<X509Certificate> =
      delegate?.acceptedIssuers ?: arrayOf()

  companion object {
    private val TAG = DelegatingTrustManager::class.java.canonicalName
  }
}
