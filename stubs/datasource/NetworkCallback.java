// Stand-in for the device-data SDK's callback of a cloud call: the result, or an error code and message.
package datasource;

public interface NetworkCallback<T> {

    void onSuccess(T result);

    void onFailure(String errorCode, String errorMessage);
}
