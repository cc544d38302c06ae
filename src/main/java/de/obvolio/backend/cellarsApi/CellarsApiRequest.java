package de.obvolio.backend.cellarsApi;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * Abstract Cellars request used to access Cellars using the REST conventions. Additional parameters
 * may be added dynamically if there are new URL parameters not declared in this class.
 *
 * <p>
 * This class should not be instantiated by itself, but you should use subclasses.
 * </p>
 */
public abstract class CellarsApiRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * The client must be a CellarsApi, which keeps the cast in getAbstractGoogleClient valid.
   */
  public CellarsApiRequest(CellarsApi abstractGoogleJsonClient,
                           String requestMethod,
                           String uriTemplate,
                           Object httpContent,
                           Class<T> responseClass) {
    super(abstractGoogleJsonClient, requestMethod, uriTemplate, httpContent, responseClass);
  }

  /** Data format for the response. [default: json] */
  @Key
  private String alt;

  /** Selector specifying which fields to include in a partial response. */
  @Key
  private String fields;

  /** API key. Your API key identifies your project and provides you with API access, quota, and
reports. Required unless you provide an OAuth 2.0 token. */
  @Key
  private String key;

  /** OAuth 2.0 token for the current user. */
  @Key("oauth_token")
  private String oauthToken;

  /** Returns response with indentations and line breaks. [default: true] */
  @Key
  private Boolean prettyPrint;

  /** Available to use for quota purposes for server-side applications. Can be any arbitrary string
assigned to a user, but should not exceed 40 characters. Overrides userIp if both are provided.
*/
  @Key
  private String quotaUser;

  /** IP address of the site where the request originates. Use this if you want to enforce per-user
limits. */
  @Key
  private String userIp;

  /**
   * Narrowed return type, so callers get the CellarsApi client without casting.
   */
  @Override
  public final CellarsApi getAbstractGoogleClient() {
    return (CellarsApi) super.getAbstractGoogleClient();
  }

  /**
   * The superclass returns this request, so the cast holds. The narrowed type keeps chained calls
   * on CellarsApiRequest.
   */
  @Override
  public CellarsApiRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (CellarsApiRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  /**
   * Same narrowing as setDisableGZipContent, for chained calls.
   */
  @Override
  public CellarsApiRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (CellarsApiRequest<T>) super.setRequestHeaders(headers);
  }

  /** Data format for the response. [default: json] */
  public String getAlt() {
    return alt;
  }

  /** Data format for the response. [default: json] */
  public CellarsApiRequest<T> setAlt(String alt) {
    // Setters return this for chaining. A null value leaves the parameter out of the request.
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response. */
  public String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public CellarsApiRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }

  /** API key. Your API key identifies your project and provides you with API access, quota, and
reports. Required unless you provide an OAuth 2.0 token. */
  public String getKey() {
    return key;
  }

  /** API key. Your API key identifies your project and provides you with API access, quota, and
reports. Required unless you provide an OAuth 2.0 token. */
  public CellarsApiRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user. */
  public String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public CellarsApiRequest<T> setOauthToken(String oauthToken) {
    // Sent under the query name oauth_token given in @Key, not under the field name.
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks. [default: true] */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. [default: true] */
  public CellarsApiRequest<T> setPrettyPrint(Boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  /** Available to use for quota purposes for server-side applications. Can be any arbitrary string
assigned to a user, but should not exceed 40 characters. Overrides userIp if both are provided.
*/
  public String getQuotaUser() {
    return quotaUser;
  }

  /** Available to use for quota purposes for server-side applications. Can be any arbitrary string
assigned to a user, but should not exceed 40 characters. Overrides userIp if both are provided.
*/
  public CellarsApiRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  /** IP address of the site where the request originates. Use this if you want to enforce per-user
limits. */
  public String getUserIp() {
    return userIp;
  }

  /** IP address of the site where the request originates. Use this if you want to enforce per-user
limits. */
  public CellarsApiRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  /**
   * Sets URL parameters by name, including ones with no declared field here. Returns this request
   * for chaining.
   */
  @Override
  public CellarsApiRequest<T> set(String parameterName, Object value) {
    return (CellarsApiRequest<T>) super.set(parameterName, value);
  }

}
