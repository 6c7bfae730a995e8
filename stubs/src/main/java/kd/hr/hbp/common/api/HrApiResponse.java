// Stand-in for the host platform: an HR API answer (code, error message, data).
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    private String code;
    private String errorMessage;
    private T data;

    public static <T> HrApiResponse<T> success(T data) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.code = EnumResponseCode.SUCCESS.getCode();
        response.data = data;
        return response;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
