package de.obvolio.backend.cellarsApi;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import de.obvolio.backend.cellarsApi.model.AuditEntryCollection;
import de.obvolio.backend.cellarsApi.model.Cellar;
import de.obvolio.backend.cellarsApi.model.CellarCollection;
import de.obvolio.backend.cellarsApi.model.CellarStorageCollection;
import de.obvolio.backend.cellarsApi.model.Image;
import de.obvolio.backend.cellarsApi.model.LabelCollection;
import de.obvolio.backend.cellarsApi.model.Owner;
import de.obvolio.backend.cellarsApi.model.OwnerCollection;

import java.io.IOException;

/**
 * Service definition for CellarsApi (v1).
 *
 * <p>
 * This service uses {@link CellarsApiRequestInitializer} to initialize global parameters via its
 * {@link Builder}.
 * </p>
 */
public class CellarsApi extends AbstractGoogleJsonClient {

  static {
    // Runs once, when the class is first loaded. It requires google-api-client major version
    // exactly 1 and minor version at least 15. Any other pairing, including a major version of 2,
    // throws IllegalStateException from the static initializer. The first use of CellarsApi then
    // fails with ExceptionInInitializerError, and the class stays unusable in that class loader.
    Preconditions.checkState(
        GoogleUtils.MAJOR_VERSION.intValue() == 1 && GoogleUtils.MINOR_VERSION.intValue() >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.25.0 of the cellarsApi library.", GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://cellars-backend.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "cellarsApi/v1/";

  /**
   * The default encoded batch path of the service.
   */
  public static final String DEFAULT_BATCH_PATH = "batch";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * Constructor.
   *
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   *
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer or {@code null} for none
   */
  public CellarsApi(HttpTransport transport, JsonFactory jsonFactory,
      HttpRequestInitializer httpRequestInitializer) {
    // Going through the Builder gives this constructor the same root URL, service path and batch
    // path as Builder.build(). Only the HTTP request initializer can be chosen here, and null
    // means none.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  CellarsApi(Builder builder) {
    // This constructor is package-private. Outside this package, clients come only from the public
    // constructor or from Builder.build().
    super(builder);
  }

  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    // Only delegates. The superclass applies the GoogleClientRequestInitializer set on the
    // Builder, if there is one. Every factory method below calls this before returning its
    // request, which is how client-wide settings reach each request.
    super.initialize(httpClientRequest);
  }

  /**
   * An accessor for creating requests from the Cellars collection.
   *
   * <p>The typical use is:</p>
   * <pre>
   *   {@code CellarsApi cellarsApi = new CellarsApi(...);}
   *   {@code CellarsApi.Cellars.SetCellarService request = cellarsApi.cellars().setCellarService(content)}
   * </pre>
   *
   * @return the resource collection
   */
  public Cellars cellars() {
    // Returns a new Cellars wrapper on every call. The wrapper holds no fields of its own, so
    // repeated calls are cheap and all wrappers share this client.
    return new Cellars();
  }

  /**
   * The "cellars" collection of methods.
   */
  public class Cellars {

    /**
     * Create a request for the method "cellars.setCellarService".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link SetCellarService#execute()} method to invoke the remote
     * operation.
     *
     * @param content the {@link de.obvolio.backend.cellarsApi.model.CellarService}
     * @return the request
     */
    public SetCellarService setCellarService(de.obvolio.backend.cellarsApi.model.CellarService content) throws IOException {
      SetCellarService result = new SetCellarService(content);
      // Construction happens first, then initialize. Returning a request without this call would
      // send it without the client-wide initializer. The content is not null-checked on this path.
      initialize(result);
      return result;
    }

    /**
     * POSTs the CellarService body to "cellars" with no path or query parameters of its own.
     * execute() is typed Void, so it can only return null.
     */
    public class SetCellarService extends CellarsApiRequest<Void> {

      private static final String REST_PATH = "cellars";

      /**
       * Create a request for the method "cellars.setCellarService".
       *
       * This request holds the parameters needed by the cellarsApi server.  After setting any
       * optional parameters, call the {@link SetCellarService#execute()} method to invoke the remote
       * operation.
       *
       * @param content the {@link de.obvolio.backend.cellarsApi.model.CellarService}
       */
      protected SetCellarService(de.obvolio.backend.cellarsApi.model.CellarService content) {
        // CellarsApi.this binds the request to the enclosing client, so it uses that client's
        // transport, base URL and initializer. A request object cannot be moved to another client.
        super(CellarsApi.this, "POST", REST_PATH, content, Void.class);
      }

      /**
       * This override and the ones below only narrow the return type. Chained calls such as
       * setFields(...).setQuotaUser(...).execute() therefore keep the SetCellarService type.
       */
      @Override
      public SetCellarService setAlt(java.lang.String alt) {
        return (SetCellarService) super.setAlt(alt);
      }

      @Override
      public SetCellarService setFields(java.lang.String fields) {
        return (SetCellarService) super.setFields(fields);
      }

      @Override
      public SetCellarService setKey(java.lang.String key) {
        return (SetCellarService) super.setKey(key);
      }

      @Override
      public SetCellarService setOauthToken(java.lang.String oauthToken) {
        return (SetCellarService) super.setOauthToken(oauthToken);
      }

      @Override
      public SetCellarService setPrettyPrint(java.lang.Boolean prettyPrint) {
        return (SetCellarService) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public SetCellarService setQuotaUser(java.lang.String quotaUser) {
        return (SetCellarService) super.setQuotaUser(quotaUser);
      }

      @Override
      public SetCellarService setUserIp(java.lang.String userIp) {
        return (SetCellarService) super.setUserIp(userIp);
      }

      @Override
      public SetCellarService set(String parameterName, Object value) {
        // set() writes any named parameter. A name that matches an @Key field changes that field,
        // and this class has none. Any other name is sent as an extra query parameter.
        return (SetCellarService) super.set(parameterName, value);
      }
    }

  }

  /**
   * Create a request for the method "adminDo".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link AdminDo#execute()} method to invoke the remote operation.
   *
   * @param action
   * @return the request
   */
  public AdminDo adminDo(java.lang.String action) throws IOException {
    // The constructor runs the null check before initialize. A null action therefore throws
    // NullPointerException and no request object is returned.
    AdminDo result = new AdminDo(action);
    initialize(result);
    return result;
  }

  /**
   * Sends a GET to "admin/do/{action}", where the action string becomes the last path segment.
   * Example: action "x" requests admin/do/x under the base URL. There is no body and no typed
   * result.
   */
  public class AdminDo extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "admin/do/{action}";

    /**
     * Create a request for the method "adminDo".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link AdminDo#execute()} method to invoke the remote operation.
     *
     * @param action
     */
    protected AdminDo(java.lang.String action) {
      super(CellarsApi.this, "GET", REST_PATH, null, Void.class);
      // A null action is rejected here with the message shown. This is a direct Preconditions
      // call, so it still runs when the Builder suppresses required-parameter checks. setAction()
      // later does not repeat it.
      this.action = com.google.api.client.util.Preconditions.checkNotNull(action, "Required parameter action must be specified.");
    }

    /**
     * The superclass keeps this protected, and the override makes it public. It sends the same GET
     * as a HEAD request, so only status and headers come back. Only the GET request classes in
     * this file expose it.
     */
    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    /**
     * Builds the HEAD variant without sending it, e.g. to inspect the final URL or headers first.
     */
    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public AdminDo setAlt(java.lang.String alt) {
      return (AdminDo) super.setAlt(alt);
    }

    @Override
    public AdminDo setFields(java.lang.String fields) {
      return (AdminDo) super.setFields(fields);
    }

    @Override
    public AdminDo setKey(java.lang.String key) {
      return (AdminDo) super.setKey(key);
    }

    @Override
    public AdminDo setOauthToken(java.lang.String oauthToken) {
      return (AdminDo) super.setOauthToken(oauthToken);
    }

    @Override
    public AdminDo setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (AdminDo) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public AdminDo setQuotaUser(java.lang.String quotaUser) {
      return (AdminDo) super.setQuotaUser(quotaUser);
    }

    @Override
    public AdminDo setUserIp(java.lang.String userIp) {
      return (AdminDo) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String action;

    public java.lang.String getAction() {
      return action;
    }

    /**
     * No null check here, unlike the constructor.
     */
    public AdminDo setAction(java.lang.String action) {
      this.action = action;
      return this;
    }

    @Override
    public AdminDo set(String parameterName, Object value) {
      return (AdminDo) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "deleteCellar".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link DeleteCellar#execute()} method to invoke the remote operation.
   *
   * @param uuid
   * @param ownerId
   * @return the request
   */
  public DeleteCellar deleteCellar(java.lang.String uuid, java.lang.String ownerId) throws IOException {
    DeleteCellar result = new DeleteCellar(uuid, ownerId);
    initialize(result);
    return result;
  }

  /**
   * Sends a DELETE to "cellars/{uuid}". uuid fills the path, and ownerId has no placeholder, so it
   * goes into the query string. Example: uuid "a" and ownerId "b" give cellars/a?ownerId=b.
   */
  public class DeleteCellar extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "cellars/{uuid}";

    /**
     * Create a request for the method "deleteCellar".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link DeleteCellar#execute()} method to invoke the remote
     * operation.
     *
     * @param uuid
     * @param ownerId
     */
    protected DeleteCellar(java.lang.String uuid, java.lang.String ownerId) {
      // The content is null, so the DELETE carries nothing but the URL.
      super(CellarsApi.this, "DELETE", REST_PATH, null, Void.class);
      // The checks run in order, uuid then ownerId. When both are null, the exception names uuid.
      this.uuid = com.google.api.client.util.Preconditions.checkNotNull(uuid, "Required parameter uuid must be specified.");
      this.ownerId = com.google.api.client.util.Preconditions.checkNotNull(ownerId, "Required parameter ownerId must be specified.");
    }

    @Override
    public DeleteCellar setAlt(java.lang.String alt) {
      return (DeleteCellar) super.setAlt(alt);
    }

    @Override
    public DeleteCellar setFields(java.lang.String fields) {
      return (DeleteCellar) super.setFields(fields);
    }

    @Override
    public DeleteCellar setKey(java.lang.String key) {
      return (DeleteCellar) super.setKey(key);
    }

    @Override
    public DeleteCellar setOauthToken(java.lang.String oauthToken) {
      return (DeleteCellar) super.setOauthToken(oauthToken);
    }

    @Override
    public DeleteCellar setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (DeleteCellar) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public DeleteCellar setQuotaUser(java.lang.String quotaUser) {
      return (DeleteCellar) super.setQuotaUser(quotaUser);
    }

    @Override
    public DeleteCellar setUserIp(java.lang.String userIp) {
      return (DeleteCellar) super.setUserIp(userIp);
    }

    /**
     * The template uses {uuid}, so this field name must keep exactly that spelling.
     */
    @com.google.api.client.util.Key
    private java.lang.String uuid;

    public java.lang.String getUuid() {
      return uuid;
    }

    public DeleteCellar setUuid(java.lang.String uuid) {
      this.uuid = uuid;
      return this;
    }

    /**
     * This field has no placeholder, so it is sent as query parameter "ownerId" with this exact
     * casing.
     */
    @com.google.api.client.util.Key
    private java.lang.String ownerId;

    public java.lang.String getOwnerId() {
      return ownerId;
    }

    public DeleteCellar setOwnerId(java.lang.String ownerId) {
      this.ownerId = ownerId;
      return this;
    }

    @Override
    public DeleteCellar set(String parameterName, Object value) {
      return (DeleteCellar) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "deleteOwner".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link DeleteOwner#execute()} method to invoke the remote operation.
   *
   * @param ownerId
   * @param uuid
   * @return the request
   */
  public DeleteOwner deleteOwner(java.lang.String ownerId, java.lang.String uuid) throws IOException {
    // The argument order is (ownerId, uuid), the reverse of deleteCellar's (uuid, ownerId). Both
    // are Strings, so swapped arguments compile without complaint.
    DeleteOwner result = new DeleteOwner(ownerId, uuid);
    initialize(result);
    return result;
  }

  /**
   * Sends a DELETE to "owners/{ownerId}/owners/{uuid}", and both values land in the path. Example:
   * ownerId "o" and uuid "u" give owners/o/owners/u. GetOwner uses the identical path with GET, so
   * only the HTTP method tells the two apart.
   */
  public class DeleteOwner extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "owners/{ownerId}/owners/{uuid}";

    /**
     * Create a request for the method "deleteOwner".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link DeleteOwner#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerId
     * @param uuid
     */
    protected DeleteOwner(java.lang.String ownerId, java.lang.String uuid) {
      super(CellarsApi.this, "DELETE", REST_PATH, null, Void.class);
      // ownerId is checked before uuid, so with both null the message names ownerId.
      this.ownerId = com.google.api.client.util.Preconditions.checkNotNull(ownerId, "Required parameter ownerId must be specified.");
      this.uuid = com.google.api.client.util.Preconditions.checkNotNull(uuid, "Required parameter uuid must be specified.");
    }

    @Override
    public DeleteOwner setAlt(java.lang.String alt) {
      return (DeleteOwner) super.setAlt(alt);
    }

    @Override
    public DeleteOwner setFields(java.lang.String fields) {
      return (DeleteOwner) super.setFields(fields);
    }

    @Override
    public DeleteOwner setKey(java.lang.String key) {
      return (DeleteOwner) super.setKey(key);
    }

    @Override
    public DeleteOwner setOauthToken(java.lang.String oauthToken) {
      return (DeleteOwner) super.setOauthToken(oauthToken);
    }

    @Override
    public DeleteOwner setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (DeleteOwner) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public DeleteOwner setQuotaUser(java.lang.String quotaUser) {
      return (DeleteOwner) super.setQuotaUser(quotaUser);
    }

    @Override
    public DeleteOwner setUserIp(java.lang.String userIp) {
      return (DeleteOwner) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerId;

    public java.lang.String getOwnerId() {
      return ownerId;
    }

    public DeleteOwner setOwnerId(java.lang.String ownerId) {
      this.ownerId = ownerId;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.String uuid;

    public java.lang.String getUuid() {
      return uuid;
    }

    public DeleteOwner setUuid(java.lang.String uuid) {
      this.uuid = uuid;
      return this;
    }

    @Override
    public DeleteOwner set(String parameterName, Object value) {
      return (DeleteOwner) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "deleteStorage".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link DeleteStorage#execute()} method to invoke the remote operation.
   *
   * @param ownerid
   * @param uuid
   * @return the request
   */
  public DeleteStorage deleteStorage(java.lang.String ownerid, java.lang.String uuid) throws IOException {
    DeleteStorage result = new DeleteStorage(ownerid, uuid);
    initialize(result);
    return result;
  }

  /**
   * Sends a DELETE to "owners/{ownerid}/storages/{uuid}". The owner placeholder is all lower case
   * here, and the field and accessors follow it (getOwnerid). GetStorages spells the same segment
   * {ownerId}.
   */
  public class DeleteStorage extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "owners/{ownerid}/storages/{uuid}";

    /**
     * Create a request for the method "deleteStorage".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link DeleteStorage#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerid
     * @param uuid
     */
    protected DeleteStorage(java.lang.String ownerid, java.lang.String uuid) {
      super(CellarsApi.this, "DELETE", REST_PATH, null, Void.class);
      // Both values are required and both fill path segments. Neither one reaches the query
      // string.
      this.ownerid = com.google.api.client.util.Preconditions.checkNotNull(ownerid, "Required parameter ownerid must be specified.");
      this.uuid = com.google.api.client.util.Preconditions.checkNotNull(uuid, "Required parameter uuid must be specified.");
    }

    @Override
    public DeleteStorage setAlt(java.lang.String alt) {
      return (DeleteStorage) super.setAlt(alt);
    }

    @Override
    public DeleteStorage setFields(java.lang.String fields) {
      return (DeleteStorage) super.setFields(fields);
    }

    @Override
    public DeleteStorage setKey(java.lang.String key) {
      return (DeleteStorage) super.setKey(key);
    }

    @Override
    public DeleteStorage setOauthToken(java.lang.String oauthToken) {
      return (DeleteStorage) super.setOauthToken(oauthToken);
    }

    @Override
    public DeleteStorage setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (DeleteStorage) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public DeleteStorage setQuotaUser(java.lang.String quotaUser) {
      return (DeleteStorage) super.setQuotaUser(quotaUser);
    }

    @Override
    public DeleteStorage setUserIp(java.lang.String userIp) {
      return (DeleteStorage) super.setUserIp(userIp);
    }

    /**
     * Must match {ownerid} in REST_PATH exactly. Renaming it to ownerId would leave that segment
     * unfilled.
     */
    @com.google.api.client.util.Key
    private java.lang.String ownerid;

    public java.lang.String getOwnerid() {
      return ownerid;
    }

    public DeleteStorage setOwnerid(java.lang.String ownerid) {
      this.ownerid = ownerid;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.String uuid;

    public java.lang.String getUuid() {
      return uuid;
    }

    public DeleteStorage setUuid(java.lang.String uuid) {
      this.uuid = uuid;
      return this;
    }

    @Override
    public DeleteStorage set(String parameterName, Object value) {
      return (DeleteStorage) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getAuditEntries".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link GetAuditEntries#execute()} method to invoke the remote operation.
   *
   * @param ownerid
   * @param lastSynced
   * @return the request
   */
  public GetAuditEntries getAuditEntries(java.lang.String ownerid, java.lang.Long lastSynced) throws IOException {
    GetAuditEntries result = new GetAuditEntries(ownerid, lastSynced);
    initialize(result);
    return result;
  }

  /**
   * Sends a GET to "owners/{ownerid}/auditentries". ownerid fills the path, while lastSynced and
   * blockSize have no placeholders and go into the query string. InsertAuditEntries (PUT) and
   * InsertAuditEntry (POST) use the same path.
   */
  public class GetAuditEntries extends CellarsApiRequest<AuditEntryCollection> {

    private static final String REST_PATH = "owners/{ownerid}/auditentries";

    /**
     * Create a request for the method "getAuditEntries".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link GetAuditEntries#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerid
     * @param lastSynced
     */
    protected GetAuditEntries(java.lang.String ownerid, java.lang.Long lastSynced) {
      super(CellarsApi.this, "GET", REST_PATH, null, AuditEntryCollection.class);
      this.ownerid = com.google.api.client.util.Preconditions.checkNotNull(ownerid, "Required parameter ownerid must be specified.");
      // lastSynced is a boxed Long, so null is possible and is rejected here. blockSize has no
      // constructor argument and no check, so it stays optional.
      this.lastSynced = com.google.api.client.util.Preconditions.checkNotNull(lastSynced, "Required parameter lastSynced must be specified.");
    }

    /**
     * Same HEAD variant as on the other GET requests. It reaches the same URL with the same query
     * parameters.
     */
    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetAuditEntries setAlt(java.lang.String alt) {
      return (GetAuditEntries) super.setAlt(alt);
    }

    @Override
    public GetAuditEntries setFields(java.lang.String fields) {
      return (GetAuditEntries) super.setFields(fields);
    }

    @Override
    public GetAuditEntries setKey(java.lang.String key) {
      return (GetAuditEntries) super.setKey(key);
    }

    @Override
    public GetAuditEntries setOauthToken(java.lang.String oauthToken) {
      return (GetAuditEntries) super.setOauthToken(oauthToken);
    }

    @Override
    public GetAuditEntries setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (GetAuditEntries) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetAuditEntries setQuotaUser(java.lang.String quotaUser) {
      return (GetAuditEntries) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetAuditEntries setUserIp(java.lang.String userIp) {
      return (GetAuditEntries) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerid;

    public java.lang.String getOwnerid() {
      return ownerid;
    }

    public GetAuditEntries setOwnerid(java.lang.String ownerid) {
      this.ownerid = ownerid;
      return this;
    }

    /**
     * Sent as query parameter "lastSynced". Only the constructor enforces non-null.
     */
    @com.google.api.client.util.Key
    private java.lang.Long lastSynced;

    public java.lang.Long getLastSynced() {
      return lastSynced;
    }

    public GetAuditEntries setLastSynced(java.lang.Long lastSynced) {
      this.lastSynced = lastSynced;
      return this;
    }

    /**
     * Optional and null until setBlockSize or set("blockSize", ...) assigns it. It is the only
     * parameter in this file that has no constructor argument.
     */
    @com.google.api.client.util.Key
    private java.lang.Integer blockSize;

    public java.lang.Integer getBlockSize() {
      return blockSize;
    }

    public GetAuditEntries setBlockSize(java.lang.Integer blockSize) {
      this.blockSize = blockSize;
      return this;
    }

    @Override
    public GetAuditEntries set(String parameterName, Object value) {
      return (GetAuditEntries) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getCellar".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link GetCellar#execute()} method to invoke the remote operation.
   *
   * @param uuid
   * @param ownerId
   * @return the request
   */
  public GetCellar getCellar(java.lang.String uuid, java.lang.String ownerId) throws IOException {
    // The argument order is (uuid, ownerId), matching deleteCellar but not getOwner.
    GetCellar result = new GetCellar(uuid, ownerId);
    initialize(result);
    return result;
  }

  /**
   * Sends a GET to "cellars/{uuid}", the same path as DeleteCellar, and the response is parsed
   * into a Cellar. ownerId has no placeholder, so it goes into the query string.
   */
  public class GetCellar extends CellarsApiRequest<Cellar> {

    private static final String REST_PATH = "cellars/{uuid}";

    /**
     * Create a request for the method "getCellar".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link GetCellar#execute()} method to invoke the remote
     * operation.
     *
     * @param uuid
     * @param ownerId
     */
    protected GetCellar(java.lang.String uuid, java.lang.String ownerId) {
      super(CellarsApi.this, "GET", REST_PATH, null, Cellar.class);
      // uuid is checked first, then ownerId.
      this.uuid = com.google.api.client.util.Preconditions.checkNotNull(uuid, "Required parameter uuid must be specified.");
      this.ownerId = com.google.api.client.util.Preconditions.checkNotNull(ownerId, "Required parameter ownerId must be specified.");
    }

    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetCellar setAlt(java.lang.String alt) {
      return (GetCellar) super.setAlt(alt);
    }

    @Override
    public GetCellar setFields(java.lang.String fields) {
      return (GetCellar) super.setFields(fields);
    }

    @Override
    public GetCellar setKey(java.lang.String key) {
      return (GetCellar) super.setKey(key);
    }

    @Override
    public GetCellar setOauthToken(java.lang.String oauthToken) {
      return (GetCellar) super.setOauthToken(oauthToken);
    }

    @Override
    public GetCellar setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (GetCellar) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetCellar setQuotaUser(java.lang.String quotaUser) {
      return (GetCellar) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetCellar setUserIp(java.lang.String userIp) {
      return (GetCellar) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String uuid;

    public java.lang.String getUuid() {
      return uuid;
    }

    public GetCellar setUuid(java.lang.String uuid) {
      this.uuid = uuid;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerId;

    public java.lang.String getOwnerId() {
      return ownerId;
    }

    public GetCellar setOwnerId(java.lang.String ownerId) {
      this.ownerId = ownerId;
      return this;
    }

    @Override
    public GetCellar set(String parameterName, Object value) {
      return (GetCellar) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getCellars".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link GetCellars#execute()} method to invoke the remote operation.
   *
   * @param deleted
   * @param lastSynced
   * @param ownerId
   * @return the request
   */
  public GetCellars getCellars(java.lang.Boolean deleted, java.lang.Long lastSynced, java.lang.String ownerId) throws IOException {
    // ownerId comes last here, while getOwners and getStorages take it first. Reordering the call
    // sites needs care, because the Boolean and Long arguments would still be boxed automatically.
    GetCellars result = new GetCellars(deleted, lastSynced, ownerId);
    initialize(result);
    return result;
  }

  /**
   * Sends a GET to "cellars" with no placeholders, so all three parameters travel in the query
   * string as deleted, lastSynced and ownerId. The result is a CellarCollection.
   */
  public class GetCellars extends CellarsApiRequest<CellarCollection> {

    private static final String REST_PATH = "cellars";

    /**
     * Create a request for the method "getCellars".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link GetCellars#execute()} method to invoke the remote
     * operation.
     *
     * @param deleted
     * @param lastSynced
     * @param ownerId
     */
    protected GetCellars(java.lang.Boolean deleted, java.lang.Long lastSynced, java.lang.String ownerId) {
      super(CellarsApi.this, "GET", REST_PATH, null, CellarCollection.class);
      // deleted is a boxed Boolean, and null is rejected like the other two values, so callers
      // must pass true or false explicitly. The checks run in order deleted, lastSynced, ownerId,
      // and the first null decides the message.
      this.deleted = com.google.api.client.util.Preconditions.checkNotNull(deleted, "Required parameter deleted must be specified.");
      this.lastSynced = com.google.api.client.util.Preconditions.checkNotNull(lastSynced, "Required parameter lastSynced must be specified.");
      this.ownerId = com.google.api.client.util.Preconditions.checkNotNull(ownerId, "Required parameter ownerId must be specified.");
    }

    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetCellars setAlt(java.lang.String alt) {
      return (GetCellars) super.setAlt(alt);
    }

    @Override
    public GetCellars setFields(java.lang.String fields) {
      return (GetCellars) super.setFields(fields);
    }

    @Override
    public GetCellars setKey(java.lang.String key) {
      return (GetCellars) super.setKey(key);
    }

    @Override
    public GetCellars setOauthToken(java.lang.String oauthToken) {
      return (GetCellars) super.setOauthToken(oauthToken);
    }

    @Override
    public GetCellars setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (GetCellars) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetCellars setQuotaUser(java.lang.String quotaUser) {
      return (GetCellars) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetCellars setUserIp(java.lang.String userIp) {
      return (GetCellars) super.setUserIp(userIp);
    }

    /**
     * A Boolean field. It is written into the query string as "true" or "false".
     */
    @com.google.api.client.util.Key
    private java.lang.Boolean deleted;

    public java.lang.Boolean getDeleted() {
      return deleted;
    }

    public GetCellars setDeleted(java.lang.Boolean deleted) {
      this.deleted = deleted;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.Long lastSynced;

    public java.lang.Long getLastSynced() {
      return lastSynced;
    }

    public GetCellars setLastSynced(java.lang.Long lastSynced) {
      this.lastSynced = lastSynced;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerId;

    public java.lang.String getOwnerId() {
      return ownerId;
    }

    public GetCellars setOwnerId(java.lang.String ownerId) {
      this.ownerId = ownerId;
      return this;
    }

    @Override
    public GetCellars set(String parameterName, Object value) {
      return (GetCellars) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getImage".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link GetImage#execute()} method to invoke the remote operation.
   *
   * @param ownerId
   * @param filename
   * @return the request
   */
  public GetImage getImage(java.lang.String ownerId, java.lang.String filename) throws IOException {
    GetImage result = new GetImage(ownerId, filename);
    initialize(result);
    return result;
  }

  /**
   * Sends a GET to "owners/{ownerId}/images/{filename}". Both values fill path segments, and the
   * response is parsed into an Image.
   */
  public class GetImage extends CellarsApiRequest<Image> {

    private static final String REST_PATH = "owners/{ownerId}/images/{filename}";

    /**
     * Create a request for the method "getImage".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link GetImage#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerId
     * @param filename
     */
    protected GetImage(java.lang.String ownerId, java.lang.String filename) {
      super(CellarsApi.this, "GET", REST_PATH, null, Image.class);
      this.ownerId = com.google.api.client.util.Preconditions.checkNotNull(ownerId, "Required parameter ownerId must be specified.");
      // filename is required and is used as a single path segment after "images".
      this.filename = com.google.api.client.util.Preconditions.checkNotNull(filename, "Required parameter filename must be specified.");
    }

    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetImage setAlt(java.lang.String alt) {
      return (GetImage) super.setAlt(alt);
    }

    @Override
    public GetImage setFields(java.lang.String fields) {
      return (GetImage) super.setFields(fields);
    }

    @Override
    public GetImage setKey(java.lang.String key) {
      return (GetImage) super.setKey(key);
    }

    @Override
    public GetImage setOauthToken(java.lang.String oauthToken) {
      return (GetImage) super.setOauthToken(oauthToken);
    }

    @Override
    public GetImage setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (GetImage) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetImage setQuotaUser(java.lang.String quotaUser) {
      return (GetImage) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetImage setUserIp(java.lang.String userIp) {
      return (GetImage) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerId;

    public java.lang.String getOwnerId() {
      return ownerId;
    }

    public GetImage setOwnerId(java.lang.String ownerId) {
      this.ownerId = ownerId;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.String filename;

    public java.lang.String getFilename() {
      return filename;
    }

    public GetImage setFilename(java.lang.String filename) {
      this.filename = filename;
      return this;
    }

    @Override
    public GetImage set(String parameterName, Object value) {
      return (GetImage) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getLabels".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link GetLabels#execute()} method to invoke the remote operation.
   *
   * @param ownerid
   * @param lastSynced
   * @return the request
   */
  public GetLabels getLabels(java.lang.String ownerid, java.lang.Long lastSynced) throws IOException {
    GetLabels result = new GetLabels(ownerid, lastSynced);
    initialize(result);
    return result;
  }

  /**
   * Sends a GET to "owners/{ownerid}/labels". ownerid fills the path and lastSynced goes into the
   * query string. InsertLabel POSTs to the same path.
   */
  public class GetLabels extends CellarsApiRequest<LabelCollection> {

    private static final String REST_PATH = "owners/{ownerid}/labels";

    /**
     * Create a request for the method "getLabels".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link GetLabels#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerid
     * @param lastSynced
     */
    protected GetLabels(java.lang.String ownerid, java.lang.Long lastSynced) {
      super(CellarsApi.this, "GET", REST_PATH, null, LabelCollection.class);
      this.ownerid = com.google.api.client.util.Preconditions.checkNotNull(ownerid, "Required parameter ownerid must be specified.");
      // Both are required. lastSynced is a boxed Long, so a null value fails here rather than at
      // send time.
      this.lastSynced = com.google.api.client.util.Preconditions.checkNotNull(lastSynced, "Required parameter lastSynced must be specified.");
    }

    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetLabels setAlt(java.lang.String alt) {
      return (GetLabels) super.setAlt(alt);
    }

    @Override
    public GetLabels setFields(java.lang.String fields) {
      return (GetLabels) super.setFields(fields);
    }

    @Override
    public GetLabels setKey(java.lang.String key) {
      return (GetLabels) super.setKey(key);
    }

    @Override
    public GetLabels setOauthToken(java.lang.String oauthToken) {
      return (GetLabels) super.setOauthToken(oauthToken);
    }

    @Override
    public GetLabels setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (GetLabels) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetLabels setQuotaUser(java.lang.String quotaUser) {
      return (GetLabels) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetLabels setUserIp(java.lang.String userIp) {
      return (GetLabels) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerid;

    public java.lang.String getOwnerid() {
      return ownerid;
    }

    public GetLabels setOwnerid(java.lang.String ownerid) {
      this.ownerid = ownerid;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.Long lastSynced;

    public java.lang.Long getLastSynced() {
      return lastSynced;
    }

    public GetLabels setLastSynced(java.lang.Long lastSynced) {
      this.lastSynced = lastSynced;
      return this;
    }

    @Override
    public GetLabels set(String parameterName, Object value) {
      return (GetLabels) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getOwner".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link GetOwner#execute()} method to invoke the remote operation.
   *
   * @param ownerId
   * @param uuid
   * @return the request
   */
  public GetOwner getOwner(java.lang.String ownerId, java.lang.String uuid) throws IOException {
    GetOwner result = new GetOwner(ownerId, uuid);
    initialize(result);
    return result;
  }

  /**
   * Sends a GET to "owners/{ownerId}/owners/{uuid}", the same path DeleteOwner uses with DELETE.
   * The response is parsed into an Owner.
   */
  public class GetOwner extends CellarsApiRequest<Owner> {

    private static final String REST_PATH = "owners/{ownerId}/owners/{uuid}";

    /**
     * Create a request for the method "getOwner".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link GetOwner#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerId
     * @param uuid
     */
    protected GetOwner(java.lang.String ownerId, java.lang.String uuid) {
      super(CellarsApi.this, "GET", REST_PATH, null, Owner.class);
      // ownerId is checked before uuid.
      this.ownerId = com.google.api.client.util.Preconditions.checkNotNull(ownerId, "Required parameter ownerId must be specified.");
      this.uuid = com.google.api.client.util.Preconditions.checkNotNull(uuid, "Required parameter uuid must be specified.");
    }

    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetOwner setAlt(java.lang.String alt) {
      return (GetOwner) super.setAlt(alt);
    }

    @Override
    public GetOwner setFields(java.lang.String fields) {
      return (GetOwner) super.setFields(fields);
    }

    @Override
    public GetOwner setKey(java.lang.String key) {
      return (GetOwner) super.setKey(key);
    }

    @Override
    public GetOwner setOauthToken(java.lang.String oauthToken) {
      return (GetOwner) super.setOauthToken(oauthToken);
    }

    @Override
    public GetOwner setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (GetOwner) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetOwner setQuotaUser(java.lang.String quotaUser) {
      return (GetOwner) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetOwner setUserIp(java.lang.String userIp) {
      return (GetOwner) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerId;

    public java.lang.String getOwnerId() {
      return ownerId;
    }

    public GetOwner setOwnerId(java.lang.String ownerId) {
      this.ownerId = ownerId;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.String uuid;

    public java.lang.String getUuid() {
      return uuid;
    }

    public GetOwner setUuid(java.lang.String uuid) {
      this.uuid = uuid;
      return this;
    }

    @Override
    public GetOwner set(String parameterName, Object value) {
      return (GetOwner) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getOwners".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link GetOwners#execute()} method to invoke the remote operation.
   *
   * @param ownerId
   * @param deleted
   * @param lastSynced
   * @return the request
   */
  public GetOwners getOwners(java.lang.String ownerId, java.lang.Boolean deleted, java.lang.Long lastSynced) throws IOException {
    GetOwners result = new GetOwners(ownerId, deleted, lastSynced);
    initialize(result);
    return result;
  }

  /**
   * Sends a GET to "owners/{ownerId}/owners". ownerId fills the path, and deleted and lastSynced
   * go into the query string. InsertOwner POSTs to the same path.
   */
  public class GetOwners extends CellarsApiRequest<OwnerCollection> {

    private static final String REST_PATH = "owners/{ownerId}/owners";

    /**
     * Create a request for the method "getOwners".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link GetOwners#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerId
     * @param deleted
     * @param lastSynced
     */
    protected GetOwners(java.lang.String ownerId, java.lang.Boolean deleted, java.lang.Long lastSynced) {
      super(CellarsApi.this, "GET", REST_PATH, null, OwnerCollection.class);
      // All three are required, checked in order ownerId, deleted, lastSynced.
      this.ownerId = com.google.api.client.util.Preconditions.checkNotNull(ownerId, "Required parameter ownerId must be specified.");
      this.deleted = com.google.api.client.util.Preconditions.checkNotNull(deleted, "Required parameter deleted must be specified.");
      this.lastSynced = com.google.api.client.util.Preconditions.checkNotNull(lastSynced, "Required parameter lastSynced must be specified.");
    }

    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetOwners setAlt(java.lang.String alt) {
      return (GetOwners) super.setAlt(alt);
    }

    @Override
    public GetOwners setFields(java.lang.String fields) {
      return (GetOwners) super.setFields(fields);
    }

    @Override
    public GetOwners setKey(java.lang.String key) {
      return (GetOwners) super.setKey(key);
    }

    @Override
    public GetOwners setOauthToken(java.lang.String oauthToken) {
      return (GetOwners) super.setOauthToken(oauthToken);
    }

    @Override
    public GetOwners setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (GetOwners) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetOwners setQuotaUser(java.lang.String quotaUser) {
      return (GetOwners) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetOwners setUserIp(java.lang.String userIp) {
      return (GetOwners) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerId;

    public java.lang.String getOwnerId() {
      return ownerId;
    }

    public GetOwners setOwnerId(java.lang.String ownerId) {
      this.ownerId = ownerId;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.Boolean deleted;

    public java.lang.Boolean getDeleted() {
      return deleted;
    }

    public GetOwners setDeleted(java.lang.Boolean deleted) {
      this.deleted = deleted;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.Long lastSynced;

    public java.lang.Long getLastSynced() {
      return lastSynced;
    }

    public GetOwners setLastSynced(java.lang.Long lastSynced) {
      this.lastSynced = lastSynced;
      return this;
    }

    @Override
    public GetOwners set(String parameterName, Object value) {
      return (GetOwners) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "getStorages".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link GetStorages#execute()} method to invoke the remote operation.
   *
   * @param ownerId
   * @param deleted
   * @param lastSynced
   * @return the request
   */
  public GetStorages getStorages(java.lang.String ownerId, java.lang.Boolean deleted, java.lang.Long lastSynced) throws IOException {
    GetStorages result = new GetStorages(ownerId, deleted, lastSynced);
    initialize(result);
    return result;
  }

  /**
   * Sends a GET to "owners/{ownerId}/storages" in camel case. InsertStorage and InsertStorages
   * spell the same segment {ownerid}, so each class's field name must follow its own template.
   */
  public class GetStorages extends CellarsApiRequest<CellarStorageCollection> {

    private static final String REST_PATH = "owners/{ownerId}/storages";

    /**
     * Create a request for the method "getStorages".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link GetStorages#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerId
     * @param deleted
     * @param lastSynced
     */
    protected GetStorages(java.lang.String ownerId, java.lang.Boolean deleted, java.lang.Long lastSynced) {
      super(CellarsApi.this, "GET", REST_PATH, null, CellarStorageCollection.class);
      // All three are required. deleted and lastSynced go into the query string, and ownerId goes
      // into the path.
      this.ownerId = com.google.api.client.util.Preconditions.checkNotNull(ownerId, "Required parameter ownerId must be specified.");
      this.deleted = com.google.api.client.util.Preconditions.checkNotNull(deleted, "Required parameter deleted must be specified.");
      this.lastSynced = com.google.api.client.util.Preconditions.checkNotNull(lastSynced, "Required parameter lastSynced must be specified.");
    }

    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public GetStorages setAlt(java.lang.String alt) {
      return (GetStorages) super.setAlt(alt);
    }

    @Override
    public GetStorages setFields(java.lang.String fields) {
      return (GetStorages) super.setFields(fields);
    }

    @Override
    public GetStorages setKey(java.lang.String key) {
      return (GetStorages) super.setKey(key);
    }

    @Override
    public GetStorages setOauthToken(java.lang.String oauthToken) {
      return (GetStorages) super.setOauthToken(oauthToken);
    }

    @Override
    public GetStorages setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (GetStorages) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public GetStorages setQuotaUser(java.lang.String quotaUser) {
      return (GetStorages) super.setQuotaUser(quotaUser);
    }

    @Override
    public GetStorages setUserIp(java.lang.String userIp) {
      return (GetStorages) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerId;

    public java.lang.String getOwnerId() {
      return ownerId;
    }

    public GetStorages setOwnerId(java.lang.String ownerId) {
      this.ownerId = ownerId;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.Boolean deleted;

    public java.lang.Boolean getDeleted() {
      return deleted;
    }

    public GetStorages setDeleted(java.lang.Boolean deleted) {
      this.deleted = deleted;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.Long lastSynced;

    public java.lang.Long getLastSynced() {
      return lastSynced;
    }

    public GetStorages setLastSynced(java.lang.Long lastSynced) {
      this.lastSynced = lastSynced;
      return this;
    }

    @Override
    public GetStorages set(String parameterName, Object value) {
      return (GetStorages) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "insertAuditEntries".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link InsertAuditEntries#execute()} method to invoke the remote operation.
   *
   * @param ownerid
   * @param content the {@link de.obvolio.backend.cellarsApi.model.AuditEntriesWrapper}
   * @return the request
   */
  public InsertAuditEntries insertAuditEntries(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.AuditEntriesWrapper content) throws IOException {
    InsertAuditEntries result = new InsertAuditEntries(ownerid, content);
    initialize(result);
    return result;
  }

  /**
   * Sends a PUT to "owners/{ownerid}/auditentries" with an AuditEntriesWrapper body. The same path
   * takes a GET in GetAuditEntries and a single-entry POST in InsertAuditEntry.
   */
  public class InsertAuditEntries extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "owners/{ownerid}/auditentries";

    /**
     * Create a request for the method "insertAuditEntries".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link InsertAuditEntries#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerid
     * @param content the {@link de.obvolio.backend.cellarsApi.model.AuditEntriesWrapper}
     */
    protected InsertAuditEntries(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.AuditEntriesWrapper content) {
      // Only ownerid is checked. The content argument is passed through without a null check.
      super(CellarsApi.this, "PUT", REST_PATH, content, Void.class);
      this.ownerid = com.google.api.client.util.Preconditions.checkNotNull(ownerid, "Required parameter ownerid must be specified.");
    }

    @Override
    public InsertAuditEntries setAlt(java.lang.String alt) {
      return (InsertAuditEntries) super.setAlt(alt);
    }

    @Override
    public InsertAuditEntries setFields(java.lang.String fields) {
      return (InsertAuditEntries) super.setFields(fields);
    }

    @Override
    public InsertAuditEntries setKey(java.lang.String key) {
      return (InsertAuditEntries) super.setKey(key);
    }

    @Override
    public InsertAuditEntries setOauthToken(java.lang.String oauthToken) {
      return (InsertAuditEntries) super.setOauthToken(oauthToken);
    }

    @Override
    public InsertAuditEntries setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (InsertAuditEntries) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public InsertAuditEntries setQuotaUser(java.lang.String quotaUser) {
      return (InsertAuditEntries) super.setQuotaUser(quotaUser);
    }

    @Override
    public InsertAuditEntries setUserIp(java.lang.String userIp) {
      return (InsertAuditEntries) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerid;

    public java.lang.String getOwnerid() {
      return ownerid;
    }

    public InsertAuditEntries setOwnerid(java.lang.String ownerid) {
      this.ownerid = ownerid;
      return this;
    }

    @Override
    public InsertAuditEntries set(String parameterName, Object value) {
      return (InsertAuditEntries) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "insertAuditEntry".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link InsertAuditEntry#execute()} method to invoke the remote operation.
   *
   * @param ownerid
   * @param content the {@link de.obvolio.backend.cellarsApi.model.AuditEntry}
   * @return the request
   */
  public InsertAuditEntry insertAuditEntry(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.AuditEntry content) throws IOException {
    InsertAuditEntry result = new InsertAuditEntry(ownerid, content);
    initialize(result);
    return result;
  }

  /**
   * POSTs one AuditEntry to the same path that InsertAuditEntries PUTs a wrapper to. The HTTP
   * method is the only difference on the wire.
   */
  public class InsertAuditEntry extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "owners/{ownerid}/auditentries";

    /**
     * Create a request for the method "insertAuditEntry".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link InsertAuditEntry#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerid
     * @param content the {@link de.obvolio.backend.cellarsApi.model.AuditEntry}
     */
    protected InsertAuditEntry(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.AuditEntry content) {
      super(CellarsApi.this, "POST", REST_PATH, content, Void.class);
      // ownerid is required and is the only parameter. It fills the path segment.
      this.ownerid = com.google.api.client.util.Preconditions.checkNotNull(ownerid, "Required parameter ownerid must be specified.");
    }

    @Override
    public InsertAuditEntry setAlt(java.lang.String alt) {
      return (InsertAuditEntry) super.setAlt(alt);
    }

    @Override
    public InsertAuditEntry setFields(java.lang.String fields) {
      return (InsertAuditEntry) super.setFields(fields);
    }

    @Override
    public InsertAuditEntry setKey(java.lang.String key) {
      return (InsertAuditEntry) super.setKey(key);
    }

    @Override
    public InsertAuditEntry setOauthToken(java.lang.String oauthToken) {
      return (InsertAuditEntry) super.setOauthToken(oauthToken);
    }

    @Override
    public InsertAuditEntry setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (InsertAuditEntry) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public InsertAuditEntry setQuotaUser(java.lang.String quotaUser) {
      return (InsertAuditEntry) super.setQuotaUser(quotaUser);
    }

    @Override
    public InsertAuditEntry setUserIp(java.lang.String userIp) {
      return (InsertAuditEntry) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerid;

    public java.lang.String getOwnerid() {
      return ownerid;
    }

    public InsertAuditEntry setOwnerid(java.lang.String ownerid) {
      this.ownerid = ownerid;
      return this;
    }

    @Override
    public InsertAuditEntry set(String parameterName, Object value) {
      return (InsertAuditEntry) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "insertCellar".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link InsertCellar#execute()} method to invoke the remote operation.
   *
   * @param ownerid
   * @param content the {@link de.obvolio.backend.cellarsApi.model.Cellar}
   * @return the request
   */
  public InsertCellar insertCellar(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.Cellar content) throws IOException {
    InsertCellar result = new InsertCellar(ownerid, content);
    initialize(result);
    return result;
  }

  /**
   * POSTs a Cellar to "cellars", which has no placeholder. ownerid is therefore sent as query
   * parameter "ownerid" in lower case, while GetCellars sends "ownerId".
   */
  public class InsertCellar extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "cellars";

    /**
     * Create a request for the method "insertCellar".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link InsertCellar#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerid
     * @param content the {@link de.obvolio.backend.cellarsApi.model.Cellar}
     */
    protected InsertCellar(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.Cellar content) {
      super(CellarsApi.this, "POST", REST_PATH, content, Void.class);
      // Only ownerid is checked. The Cellar body is passed through as given.
      this.ownerid = com.google.api.client.util.Preconditions.checkNotNull(ownerid, "Required parameter ownerid must be specified.");
    }

    @Override
    public InsertCellar setAlt(java.lang.String alt) {
      return (InsertCellar) super.setAlt(alt);
    }

    @Override
    public InsertCellar setFields(java.lang.String fields) {
      return (InsertCellar) super.setFields(fields);
    }

    @Override
    public InsertCellar setKey(java.lang.String key) {
      return (InsertCellar) super.setKey(key);
    }

    @Override
    public InsertCellar setOauthToken(java.lang.String oauthToken) {
      return (InsertCellar) super.setOauthToken(oauthToken);
    }

    @Override
    public InsertCellar setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (InsertCellar) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public InsertCellar setQuotaUser(java.lang.String quotaUser) {
      return (InsertCellar) super.setQuotaUser(quotaUser);
    }

    @Override
    public InsertCellar setUserIp(java.lang.String userIp) {
      return (InsertCellar) super.setUserIp(userIp);
    }

    /**
     * This field has no placeholder, so its name is the query key. Renaming it changes what the
     * request sends.
     */
    @com.google.api.client.util.Key
    private java.lang.String ownerid;

    public java.lang.String getOwnerid() {
      return ownerid;
    }

    public InsertCellar setOwnerid(java.lang.String ownerid) {
      this.ownerid = ownerid;
      return this;
    }

    @Override
    public InsertCellar set(String parameterName, Object value) {
      return (InsertCellar) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "insertCellars".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link InsertCellars#execute()} method to invoke the remote operation.
   *
   * @param ownerid
   * @param content the {@link de.obvolio.backend.cellarsApi.model.CellarsWrapper}
   * @return the request
   */
  public InsertCellars insertCellars(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.CellarsWrapper content) throws IOException {
    InsertCellars result = new InsertCellars(ownerid, content);
    initialize(result);
    return result;
  }

  /**
   * Sends a PUT to "owners/{ownerid}/cellars" with a CellarsWrapper body. ownerid fills the path.
   */
  public class InsertCellars extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "owners/{ownerid}/cellars";

    /**
     * Create a request for the method "insertCellars".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link InsertCellars#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerid
     * @param content the {@link de.obvolio.backend.cellarsApi.model.CellarsWrapper}
     */
    protected InsertCellars(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.CellarsWrapper content) {
      super(CellarsApi.this, "PUT", REST_PATH, content, Void.class);
      this.ownerid = com.google.api.client.util.Preconditions.checkNotNull(ownerid, "Required parameter ownerid must be specified.");
    }

    @Override
    public InsertCellars setAlt(java.lang.String alt) {
      return (InsertCellars) super.setAlt(alt);
    }

    @Override
    public InsertCellars setFields(java.lang.String fields) {
      return (InsertCellars) super.setFields(fields);
    }

    @Override
    public InsertCellars setKey(java.lang.String key) {
      return (InsertCellars) super.setKey(key);
    }

    @Override
    public InsertCellars setOauthToken(java.lang.String oauthToken) {
      return (InsertCellars) super.setOauthToken(oauthToken);
    }

    @Override
    public InsertCellars setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (InsertCellars) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public InsertCellars setQuotaUser(java.lang.String quotaUser) {
      return (InsertCellars) super.setQuotaUser(quotaUser);
    }

    @Override
    public InsertCellars setUserIp(java.lang.String userIp) {
      return (InsertCellars) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerid;

    public java.lang.String getOwnerid() {
      return ownerid;
    }

    public InsertCellars setOwnerid(java.lang.String ownerid) {
      this.ownerid = ownerid;
      return this;
    }

    @Override
    public InsertCellars set(String parameterName, Object value) {
      return (InsertCellars) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "insertImage".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link InsertImage#execute()} method to invoke the remote operation.
   *
   * @param ownerid
   * @param content the {@link de.obvolio.backend.cellarsApi.model.Image}
   * @return the request
   */
  public InsertImage insertImage(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.Image content) throws IOException {
    InsertImage result = new InsertImage(ownerid, content);
    initialize(result);
    return result;
  }

  /**
   * POSTs an Image body to "owners/{ownerid}/images". GetImage reads a single image back from a
   * path with an extra {filename} segment.
   */
  public class InsertImage extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "owners/{ownerid}/images";

    /**
     * Create a request for the method "insertImage".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link InsertImage#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerid
     * @param content the {@link de.obvolio.backend.cellarsApi.model.Image}
     */
    protected InsertImage(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.Image content) {
      super(CellarsApi.this, "POST", REST_PATH, content, Void.class);
      this.ownerid = com.google.api.client.util.Preconditions.checkNotNull(ownerid, "Required parameter ownerid must be specified.");
    }

    @Override
    public InsertImage setAlt(java.lang.String alt) {
      return (InsertImage) super.setAlt(alt);
    }

    @Override
    public InsertImage setFields(java.lang.String fields) {
      return (InsertImage) super.setFields(fields);
    }

    @Override
    public InsertImage setKey(java.lang.String key) {
      return (InsertImage) super.setKey(key);
    }

    @Override
    public InsertImage setOauthToken(java.lang.String oauthToken) {
      return (InsertImage) super.setOauthToken(oauthToken);
    }

    @Override
    public InsertImage setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (InsertImage) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public InsertImage setQuotaUser(java.lang.String quotaUser) {
      return (InsertImage) super.setQuotaUser(quotaUser);
    }

    @Override
    public InsertImage setUserIp(java.lang.String userIp) {
      return (InsertImage) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerid;

    public java.lang.String getOwnerid() {
      return ownerid;
    }

    public InsertImage setOwnerid(java.lang.String ownerid) {
      this.ownerid = ownerid;
      return this;
    }

    @Override
    public InsertImage set(String parameterName, Object value) {
      return (InsertImage) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "insertLabel".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link InsertLabel#execute()} method to invoke the remote operation.
   *
   * @param ownerid
   * @param content the {@link de.obvolio.backend.cellarsApi.model.Label}
   * @return the request
   */
  public InsertLabel insertLabel(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.Label content) throws IOException {
    InsertLabel result = new InsertLabel(ownerid, content);
    initialize(result);
    return result;
  }

  /**
   * POSTs a Label body to "owners/{ownerid}/labels", the same path GetLabels reads with GET.
   */
  public class InsertLabel extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "owners/{ownerid}/labels";

    /**
     * Create a request for the method "insertLabel".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link InsertLabel#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerid
     * @param content the {@link de.obvolio.backend.cellarsApi.model.Label}
     */
    protected InsertLabel(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.Label content) {
      super(CellarsApi.this, "POST", REST_PATH, content, Void.class);
      this.ownerid = com.google.api.client.util.Preconditions.checkNotNull(ownerid, "Required parameter ownerid must be specified.");
    }

    @Override
    public InsertLabel setAlt(java.lang.String alt) {
      return (InsertLabel) super.setAlt(alt);
    }

    @Override
    public InsertLabel setFields(java.lang.String fields) {
      return (InsertLabel) super.setFields(fields);
    }

    @Override
    public InsertLabel setKey(java.lang.String key) {
      return (InsertLabel) super.setKey(key);
    }

    @Override
    public InsertLabel setOauthToken(java.lang.String oauthToken) {
      return (InsertLabel) super.setOauthToken(oauthToken);
    }

    @Override
    public InsertLabel setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (InsertLabel) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public InsertLabel setQuotaUser(java.lang.String quotaUser) {
      return (InsertLabel) super.setQuotaUser(quotaUser);
    }

    @Override
    public InsertLabel setUserIp(java.lang.String userIp) {
      return (InsertLabel) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerid;

    public java.lang.String getOwnerid() {
      return ownerid;
    }

    public InsertLabel setOwnerid(java.lang.String ownerid) {
      this.ownerid = ownerid;
      return this;
    }

    @Override
    public InsertLabel set(String parameterName, Object value) {
      return (InsertLabel) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "insertOwner".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link InsertOwner#execute()} method to invoke the remote operation.
   *
   * @param ownerId
   * @param content the {@link de.obvolio.backend.cellarsApi.model.Owner}
   * @return the request
   */
  public InsertOwner insertOwner(java.lang.String ownerId, de.obvolio.backend.cellarsApi.model.Owner content) throws IOException {
    InsertOwner result = new InsertOwner(ownerId, content);
    initialize(result);
    return result;
  }

  /**
   * POSTs an Owner body to "owners/{ownerId}/owners" in camel case, the same path GetOwners reads
   * with GET.
   */
  public class InsertOwner extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "owners/{ownerId}/owners";

    /**
     * Create a request for the method "insertOwner".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link InsertOwner#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerId
     * @param content the {@link de.obvolio.backend.cellarsApi.model.Owner}
     */
    protected InsertOwner(java.lang.String ownerId, de.obvolio.backend.cellarsApi.model.Owner content) {
      super(CellarsApi.this, "POST", REST_PATH, content, Void.class);
      this.ownerId = com.google.api.client.util.Preconditions.checkNotNull(ownerId, "Required parameter ownerId must be specified.");
    }

    @Override
    public InsertOwner setAlt(java.lang.String alt) {
      return (InsertOwner) super.setAlt(alt);
    }

    @Override
    public InsertOwner setFields(java.lang.String fields) {
      return (InsertOwner) super.setFields(fields);
    }

    @Override
    public InsertOwner setKey(java.lang.String key) {
      return (InsertOwner) super.setKey(key);
    }

    @Override
    public InsertOwner setOauthToken(java.lang.String oauthToken) {
      return (InsertOwner) super.setOauthToken(oauthToken);
    }

    @Override
    public InsertOwner setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (InsertOwner) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public InsertOwner setQuotaUser(java.lang.String quotaUser) {
      return (InsertOwner) super.setQuotaUser(quotaUser);
    }

    @Override
    public InsertOwner setUserIp(java.lang.String userIp) {
      return (InsertOwner) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerId;

    public java.lang.String getOwnerId() {
      return ownerId;
    }

    public InsertOwner setOwnerId(java.lang.String ownerId) {
      this.ownerId = ownerId;
      return this;
    }

    @Override
    public InsertOwner set(String parameterName, Object value) {
      return (InsertOwner) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "insertStorage".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link InsertStorage#execute()} method to invoke the remote operation.
   *
   * @param ownerid
   * @param content the {@link de.obvolio.backend.cellarsApi.model.CellarStorage}
   * @return the request
   */
  public InsertStorage insertStorage(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.CellarStorage content) throws IOException {
    InsertStorage result = new InsertStorage(ownerid, content);
    initialize(result);
    return result;
  }

  /**
   * POSTs a single CellarStorage to "owners/{ownerid}/storages". InsertStorages PUTs a wrapper to
   * the same path.
   */
  public class InsertStorage extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "owners/{ownerid}/storages";

    /**
     * Create a request for the method "insertStorage".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link InsertStorage#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerid
     * @param content the {@link de.obvolio.backend.cellarsApi.model.CellarStorage}
     */
    protected InsertStorage(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.CellarStorage content) {
      super(CellarsApi.this, "POST", REST_PATH, content, Void.class);
      this.ownerid = com.google.api.client.util.Preconditions.checkNotNull(ownerid, "Required parameter ownerid must be specified.");
    }

    @Override
    public InsertStorage setAlt(java.lang.String alt) {
      return (InsertStorage) super.setAlt(alt);
    }

    @Override
    public InsertStorage setFields(java.lang.String fields) {
      return (InsertStorage) super.setFields(fields);
    }

    @Override
    public InsertStorage setKey(java.lang.String key) {
      return (InsertStorage) super.setKey(key);
    }

    @Override
    public InsertStorage setOauthToken(java.lang.String oauthToken) {
      return (InsertStorage) super.setOauthToken(oauthToken);
    }

    @Override
    public InsertStorage setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (InsertStorage) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public InsertStorage setQuotaUser(java.lang.String quotaUser) {
      return (InsertStorage) super.setQuotaUser(quotaUser);
    }

    @Override
    public InsertStorage setUserIp(java.lang.String userIp) {
      return (InsertStorage) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerid;

    public java.lang.String getOwnerid() {
      return ownerid;
    }

    public InsertStorage setOwnerid(java.lang.String ownerid) {
      this.ownerid = ownerid;
      return this;
    }

    @Override
    public InsertStorage set(String parameterName, Object value) {
      return (InsertStorage) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "insertStorages".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link InsertStorages#execute()} method to invoke the remote operation.
   *
   * @param ownerid
   * @param content the {@link de.obvolio.backend.cellarsApi.model.CellarStoragesWrapper}
   * @return the request
   */
  public InsertStorages insertStorages(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.CellarStoragesWrapper content) throws IOException {
    InsertStorages result = new InsertStorages(ownerid, content);
    initialize(result);
    return result;
  }

  /**
   * PUTs a CellarStoragesWrapper to the same path InsertStorage POSTs to. The method tells the two
   * apart.
   */
  public class InsertStorages extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "owners/{ownerid}/storages";

    /**
     * Create a request for the method "insertStorages".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link InsertStorages#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerid
     * @param content the {@link de.obvolio.backend.cellarsApi.model.CellarStoragesWrapper}
     */
    protected InsertStorages(java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.CellarStoragesWrapper content) {
      super(CellarsApi.this, "PUT", REST_PATH, content, Void.class);
      this.ownerid = com.google.api.client.util.Preconditions.checkNotNull(ownerid, "Required parameter ownerid must be specified.");
    }

    @Override
    public InsertStorages setAlt(java.lang.String alt) {
      return (InsertStorages) super.setAlt(alt);
    }

    @Override
    public InsertStorages setFields(java.lang.String fields) {
      return (InsertStorages) super.setFields(fields);
    }

    @Override
    public InsertStorages setKey(java.lang.String key) {
      return (InsertStorages) super.setKey(key);
    }

    @Override
    public InsertStorages setOauthToken(java.lang.String oauthToken) {
      return (InsertStorages) super.setOauthToken(oauthToken);
    }

    @Override
    public InsertStorages setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (InsertStorages) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public InsertStorages setQuotaUser(java.lang.String quotaUser) {
      return (InsertStorages) super.setQuotaUser(quotaUser);
    }

    @Override
    public InsertStorages setUserIp(java.lang.String userIp) {
      return (InsertStorages) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerid;

    public java.lang.String getOwnerid() {
      return ownerid;
    }

    public InsertStorages setOwnerid(java.lang.String ownerid) {
      this.ownerid = ownerid;
      return this;
    }

    @Override
    public InsertStorages set(String parameterName, Object value) {
      return (InsertStorages) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "reassignStorage".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link ReassignStorage#execute()} method to invoke the remote operation.
   *
   * @param ownerid
   * @param uuid
   * @return the request
   */
  public ReassignStorage reassignStorage(java.lang.String ownerid, java.lang.String uuid) throws IOException {
    ReassignStorage result = new ReassignStorage(ownerid, uuid);
    initialize(result);
    return result;
  }

  /**
   * POSTs to the fixed path "admin/reassign/storage" with no body. Both parameters have no
   * placeholder and are sent as query parameters, e.g. ownerid "o" and uuid "u" give
   * admin/reassign/storage?ownerid=o&uuid=u.
   */
  public class ReassignStorage extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "admin/reassign/storage";

    /**
     * Create a request for the method "reassignStorage".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link ReassignStorage#execute()} method to invoke the remote
     * operation.
     *
     * @param ownerid
     * @param uuid
     */
    protected ReassignStorage(java.lang.String ownerid, java.lang.String uuid) {
      // The content is null. Everything this request carries is in the URL.
      super(CellarsApi.this, "POST", REST_PATH, null, Void.class);
      // ownerid is checked before uuid. Both are required, even though neither appears in the
      // path.
      this.ownerid = com.google.api.client.util.Preconditions.checkNotNull(ownerid, "Required parameter ownerid must be specified.");
      this.uuid = com.google.api.client.util.Preconditions.checkNotNull(uuid, "Required parameter uuid must be specified.");
    }

    @Override
    public ReassignStorage setAlt(java.lang.String alt) {
      return (ReassignStorage) super.setAlt(alt);
    }

    @Override
    public ReassignStorage setFields(java.lang.String fields) {
      return (ReassignStorage) super.setFields(fields);
    }

    @Override
    public ReassignStorage setKey(java.lang.String key) {
      return (ReassignStorage) super.setKey(key);
    }

    @Override
    public ReassignStorage setOauthToken(java.lang.String oauthToken) {
      return (ReassignStorage) super.setOauthToken(oauthToken);
    }

    @Override
    public ReassignStorage setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (ReassignStorage) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public ReassignStorage setQuotaUser(java.lang.String quotaUser) {
      return (ReassignStorage) super.setQuotaUser(quotaUser);
    }

    @Override
    public ReassignStorage setUserIp(java.lang.String userIp) {
      return (ReassignStorage) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerid;

    public java.lang.String getOwnerid() {
      return ownerid;
    }

    public ReassignStorage setOwnerid(java.lang.String ownerid) {
      this.ownerid = ownerid;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.String uuid;

    public java.lang.String getUuid() {
      return uuid;
    }

    public ReassignStorage setUuid(java.lang.String uuid) {
      this.uuid = uuid;
      return this;
    }

    @Override
    public ReassignStorage set(String parameterName, Object value) {
      return (ReassignStorage) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "updateCellar".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link UpdateCellar#execute()} method to invoke the remote operation.
   *
   * @param uuiD
   * @param ownerid
   * @param content the {@link de.obvolio.backend.cellarsApi.model.Cellar}
   * @return the request
   */
  public UpdateCellar updateCellar(java.lang.String uuiD, java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.Cellar content) throws IOException {
    UpdateCellar result = new UpdateCellar(uuiD, ownerid, content);
    initialize(result);
    return result;
  }

  /**
   * Sends a PUT to "cellars/{uuiD}" with the Cellar as body. uuiD fills the path segment, and
   * ownerid has no placeholder, so it travels as a query parameter. Example: uuiD "a" and ownerid
   * "b" give cellars/a?ownerid=b.
   */
  public class UpdateCellar extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "cellars/{uuiD}";

    /**
     * Create a request for the method "updateCellar".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link UpdateCellar#execute()} method to invoke the remote
     * operation.
     *
     * @param uuiD
     * @param ownerid
     * @param content the {@link de.obvolio.backend.cellarsApi.model.Cellar}
     */
    protected UpdateCellar(java.lang.String uuiD, java.lang.String ownerid, de.obvolio.backend.cellarsApi.model.Cellar content) {
      super(CellarsApi.this, "PUT", REST_PATH, content, Void.class);
      // uuiD is checked first, then ownerid. The Cellar body is not checked.
      this.uuiD = com.google.api.client.util.Preconditions.checkNotNull(uuiD, "Required parameter uuiD must be specified.");
      this.ownerid = com.google.api.client.util.Preconditions.checkNotNull(ownerid, "Required parameter ownerid must be specified.");
    }

    @Override
    public UpdateCellar setAlt(java.lang.String alt) {
      return (UpdateCellar) super.setAlt(alt);
    }

    @Override
    public UpdateCellar setFields(java.lang.String fields) {
      return (UpdateCellar) super.setFields(fields);
    }

    @Override
    public UpdateCellar setKey(java.lang.String key) {
      return (UpdateCellar) super.setKey(key);
    }

    @Override
    public UpdateCellar setOauthToken(java.lang.String oauthToken) {
      return (UpdateCellar) super.setOauthToken(oauthToken);
    }

    @Override
    public UpdateCellar setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (UpdateCellar) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public UpdateCellar setQuotaUser(java.lang.String quotaUser) {
      return (UpdateCellar) super.setQuotaUser(quotaUser);
    }

    @Override
    public UpdateCellar setUserIp(java.lang.String userIp) {
      return (UpdateCellar) super.setUserIp(userIp);
    }

    /**
     * Must keep the exact casing of {uuiD} in REST_PATH.
     */
    @com.google.api.client.util.Key
    private java.lang.String uuiD;

    public java.lang.String getUuiD() {
      return uuiD;
    }

    public UpdateCellar setUuiD(java.lang.String uuiD) {
      this.uuiD = uuiD;
      return this;
    }

    @com.google.api.client.util.Key
    private java.lang.String ownerid;

    public java.lang.String getOwnerid() {
      return ownerid;
    }

    public UpdateCellar setOwnerid(java.lang.String ownerid) {
      this.ownerid = ownerid;
      return this;
    }

    @Override
    public UpdateCellar set(String parameterName, Object value) {
      return (UpdateCellar) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "updateIndexes".
   *
   * This request holds the parameters needed by the cellarsApi server.  After setting any optional
   * parameters, call the {@link UpdateIndexes#execute()} method to invoke the remote operation.
   *
   * @return the request
   */
  public UpdateIndexes updateIndexes() throws IOException {
    UpdateIndexes result = new UpdateIndexes();
    initialize(result);
    return result;
  }

  /**
   * Sends a GET to "admin/update/indexes" and takes no parameters. Extra query parameters can only
   * be added through set().
   */
  public class UpdateIndexes extends CellarsApiRequest<Void> {

    private static final String REST_PATH = "admin/update/indexes";

    /**
     * Create a request for the method "updateIndexes".
     *
     * This request holds the parameters needed by the cellarsApi server.  After setting any
     * optional parameters, call the {@link UpdateIndexes#execute()} method to invoke the remote
     * operation.
     */
    protected UpdateIndexes() {
      // The constructor takes no arguments, so there are no required-parameter checks to run.
      super(CellarsApi.this, "GET", REST_PATH, null, Void.class);
    }

    @Override
    public com.google.api.client.http.HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    @Override
    public com.google.api.client.http.HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public UpdateIndexes setAlt(java.lang.String alt) {
      return (UpdateIndexes) super.setAlt(alt);
    }

    @Override
    public UpdateIndexes setFields(java.lang.String fields) {
      return (UpdateIndexes) super.setFields(fields);
    }

    @Override
    public UpdateIndexes setKey(java.lang.String key) {
      return (UpdateIndexes) super.setKey(key);
    }

    @Override
    public UpdateIndexes setOauthToken(java.lang.String oauthToken) {
      return (UpdateIndexes) super.setOauthToken(oauthToken);
    }

    @Override
    public UpdateIndexes setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (UpdateIndexes) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public UpdateIndexes setQuotaUser(java.lang.String quotaUser) {
      return (UpdateIndexes) super.setQuotaUser(quotaUser);
    }

    @Override
    public UpdateIndexes setUserIp(java.lang.String userIp) {
      return (UpdateIndexes) super.setUserIp(userIp);
    }

    @Override
    public UpdateIndexes set(String parameterName, Object value) {
      return (UpdateIndexes) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link CellarsApi}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      // The trailing false is the legacy data-wrapping flag, so JSON bodies are sent and read as
      // bare objects rather than inside a "data" envelope. DEFAULT_ROOT_URL ends in '/' and
      // DEFAULT_SERVICE_PATH has no leading '/', so the two join with exactly one slash between
      // them. Each REST_PATH below is then resolved after the service path, e.g. "cellars/{uuid}"
      // becomes .../cellarsApi/v1/cellars/<uuid>.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // This runs after super() so that every new builder starts with the "batch" path. A later
      // setBatchPath call on the builder replaces it.
      setBatchPath(DEFAULT_BATCH_PATH);
    }

    /** Builds a new instance of {@link CellarsApi}. */
    @Override
    public CellarsApi build() {
      // Each call returns a new client built from the builder's current settings.
      return new CellarsApi(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setBatchPath(String batchPath) {
      return (Builder) super.setBatchPath(batchPath);
    }

    @Override
    public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    /**
     * Builder checks apply to the library's own validation only. The Preconditions.checkNotNull
     * calls in the request constructors above run regardless.
     */
    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    /**
     * Same limit here: required values passed to the factory methods are still null-checked by the
     * request constructors.
     */
    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    /**
     * This does not turn off the explicit null checks in the request constructors.
     */
    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link CellarsApiRequestInitializer}.
     */
    public Builder setCellarsApiRequestInitializer(
        CellarsApiRequestInitializer cellarsApiRequestInitializer) {
      // This routes through the generic setter, so there is only one initializer slot. Whichever
      // of this method or setGoogleClientRequestInitializer is called last replaces the other.
      return (Builder) super.setGoogleClientRequestInitializer(cellarsApiRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
