package in.gida.konnect.Frags;

import androidx.core.content.FileProvider;

/**
 * Hands the task screens' photo files and the shift selfie (under external storage /konnect) to
 * the camera app as content URIs (file URIs are refused from API 24). Its own class so it can sit
 * beside other FileProviders in the manifest.
 */
public class PhotoProvider extends FileProvider {
}
