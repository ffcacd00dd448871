/*
 * Retrofit interface whose call sends GET api/wallet?address=<wallet> and reads the body as a
 * PoolResponse.
 */
package app.selrifen;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GetDataClient {

    @GET("api/wallet")
    Call<PoolResponse> getWalletBalance(@Query("address") String wallet);
}
