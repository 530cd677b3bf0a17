/*
 * Receives a ResponseResult, such as the outcome of a subscription status check.
 */
package app.support;

import com.ixrivan.imaioswebandroid.utils.ResponseResult;

public interface ResultCallback {
   void onResult(ResponseResult result);
}
