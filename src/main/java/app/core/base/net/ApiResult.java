package app.core.base.net;

/**
 * The state of a request that an API method returns as LiveData: loading, then success with the data or error
 * with the message.
 */
public class ApiResult<T> {
    private static final int LOADING = 0;
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;

    private final int status;
    public final T data;
    private final String message;

    private ApiResult(int status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> ApiResult<T> loading() {
        return new ApiResult<>(LOADING, null, null);
    }

    public static <T> ApiResult<T> success(T data) {
        return new ApiResult<>(SUCCESS, data, null);
    }

    public static <T> ApiResult<T> error(String message) {
        return new ApiResult<>(ERROR, null, message);
    }

    /** A finished result: success when it holds data, else error with the message. */
    public static <T> ApiResult<T> of(T data, String message) {
        return new ApiResult<>(data != null ? SUCCESS : ERROR, data, message);
    }

    public boolean isLoading() {
        return status == LOADING;
    }

    public boolean isSuccess() {
        return status == SUCCESS;
    }

    public boolean isError() {
        return status == ERROR;
    }

    public boolean hasError() {
        return isError();
    }

    /** Success with data. */
    public boolean hasValue() {
        return status == SUCCESS && data != null;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
