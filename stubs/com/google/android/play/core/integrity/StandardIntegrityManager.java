// Stand-in for the Play Integrity client (its service is on the device, not here): only what the
// app uses. Its tasks are real Tasks; each provider it prepares gets its own number, and its tokens
// are made from the Cloud project number, that number and the request hash.
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StandardIntegrityManager {
  private static int providers;

  public Task<StandardIntegrityTokenProvider> prepareIntegrityToken(PrepareIntegrityTokenRequest request) {
    // Fails with IllegalArgumentException, where Play raises its own integrity exception with an
    // error code; the hash check below does likewise.
    if (request.cloudProjectNumber <= 0)
      return Tasks.forException(new IllegalArgumentException("the Cloud project number is not valid"));
    return Tasks.forResult(new StandardIntegrityTokenProvider(request.cloudProjectNumber + "." + ++providers));
  }

  public static class PrepareIntegrityTokenRequest {
    long cloudProjectNumber;

    public static PrepareIntegrityTokenRequest builder() { return new PrepareIntegrityTokenRequest(); }

    public PrepareIntegrityTokenRequest setCloudProjectNumber(long number) { cloudProjectNumber = number; return this; }

    public PrepareIntegrityTokenRequest build() { return this; }
  }

  public static class StandardIntegrityTokenProvider {
    private final String name;

    StandardIntegrityTokenProvider(String name) { this.name = name; }

    public Task<StandardIntegrityTokenResponse> request(StandardIntegrityTokenRequest request) {
      if (request.requestHash.length() > 500)
        return Tasks.forException(new IllegalArgumentException("the request hash is longer than 500 characters"));
      // Play tokens are encrypted verdicts decoded by a server, not readable text like this.
      return Tasks.forResult(new StandardIntegrityTokenResponse(name + "." + request.requestHash));
    }
  }

  public static class StandardIntegrityTokenRequest {
    String requestHash;

    public static StandardIntegrityTokenRequest builder() { return new StandardIntegrityTokenRequest(); }

    public StandardIntegrityTokenRequest setRequestHash(String requestHash) { this.requestHash = requestHash; return this; }

    public StandardIntegrityTokenRequest build() { return this; }
  }

  public static class StandardIntegrityTokenResponse {
    private final String token;

    StandardIntegrityTokenResponse(String token) { this.token = token; }

    public String token() { return token; }
  }
}
