/*
 * Receives one Integer count via onResult; checkDatabase hands it to ContentFetcher.fetch.
 */
package app.database;

/**
 * @see SqlCipherGateway#checkDatabase
 */
public interface DatabaseCallback {
   
   void onResult(Integer _count);
}
