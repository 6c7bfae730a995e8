// Stand-in for the host platform: an HR API answer (code, error message).
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    private String code;
    private String errorMessage;

    public static <T> HrApiResponse<T> success() {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.code = EnumResponseCode.SUCCESS.getCode();
        return response;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
