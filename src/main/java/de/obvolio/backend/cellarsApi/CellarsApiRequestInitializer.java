package de.obvolio.backend.cellarsApi;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

import java.io.IOException;

/**
 * Request initializer that may add common Cellars parameters to all requests
 * towards Cellars. Subclasses override {@link #initializeCellarsApiRequest}.
 */
public class CellarsApiRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

  /**
   * Gets called for all requests
   * <p>
   * Default implementation is a no-op. Subclasses may override.
   * </p>
   *
   * @param cellarsRequest CellarsRequest request
   */
  protected void initializeCellarsApiRequest(CellarsApiRequest<?> cellarsRequest)
      throws IOException {
  }

  /**
   * Leaves key and userIp unset, so only the per-request hook adds anything.
   */
  public CellarsApiRequestInitializer() {
  }

  @Override
  public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request) throws IOException {
    super.initializeJsonRequest(request);
    // Runs after the common key and userIp are applied. The cast throws ClassCastException for any
    // request that is not a CellarsApiRequest.
    initializeCellarsApiRequest((CellarsApiRequest<?>) request);
  }

  /**
   * The key is added as the key parameter on every request.
   */
  public CellarsApiRequestInitializer(String key) {
    super(key);
  }

  public CellarsApiRequestInitializer(String key, String userIp) {
    super(key,userIp);
  }
}
