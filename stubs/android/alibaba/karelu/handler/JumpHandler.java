// Stand-in for the i18n test tool's handler that it calls to open a page by URL.
package android.alibaba.karelu.handler;

public interface JumpHandler {

    void jumpByUrl(String url);
}
