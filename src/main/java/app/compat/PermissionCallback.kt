package app.compat

/**
 * Callback for permission request results.
 */
interface PermissionCallback {
    /**
     * requestCode matches the code passed when the permissions were requested.
     */
    fun onPermissionsGranted(requestCode: Int, permissions: List<String>)

    fun onPermissionsDenied(requestCode: Int, permissions: List<String>)
}
