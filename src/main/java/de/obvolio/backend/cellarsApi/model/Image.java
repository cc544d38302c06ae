package de.obvolio.backend.cellarsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for Image.
 * <p/>
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the cellarsApi.
 * </p>
 *
 */
@SuppressWarnings("javadoc")
public final class Image extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String data;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String filename;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String mimeType;

  /**
   * @return value or {@code null} for none
   */
  public String getData() {
    return data;
  }

  /**
   * @return Base64 decoded value or {@code null} for none
   */
  public byte[] decodeData() {
    // Returns a fresh array on each call; changing it does not alter the stored string.
    return com.google.api.client.util.Base64.decodeBase64(data);
  }

  /**
   * Stores the text as given, with no check that it is valid Base64.
   */
  public Image setData(String data) {
    this.data = data;
    return this;
  }

  /**
   * @param data Base64 decoded value or {@code null} for none
   */
  public Image encodeData(byte[] data) {
    // URL-safe alphabet without padding: bytes 0xFB 0xFF encode to "-_8" where standard Base64
    // gives "+/8=".
    this.data = com.google.api.client.util.Base64.encodeBase64URLSafeString(data);
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getFilename() {
    return filename;
  }

  public Image setFilename(String filename) {
    this.filename = filename;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getMimeType() {
    return mimeType;
  }

  public Image setMimeType(String mimeType) {
    this.mimeType = mimeType;
    return this;
  }

  @Override
  public Image set(String fieldName, Object value) {
    return (Image) super.set(fieldName, value);
  }

  @Override
  public Image clone() {
    return (Image) super.clone();
  }

}
