/*
 * Implements the NosService file transfers: download fetches a URL into a local path and upload
 * sends a local file, each returning an AbortableFuture. Both fill a NosTransferInfo, move its
 * status through transferring to transferred or fail, and pass it to com.netease.nimlib.g.b.a
 * after each change. Each method takes a task object from b() at the start and calls back into it
 * from the transfer callbacks, with a(415) on download failure and a(414) on upload failure.
 */
package com.netease.nimlib.b.e;

import android.text.TextUtils;

import com.netease.nimlib.g.j;
import com.netease.nimlib.j.a.b.a_2;
import com.netease.nimlib.q.l;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.nos.constant.NosTransferStatus;
import com.netease.nimlib.sdk.nos.model.NosThumbParam;
import com.netease.nimlib.sdk.nos.model.NosTransferInfo;

import java.io.File;

/**
 * Nos 服务 implement
 */
public class e extends com.netease.nimlib.g.i implements NosService {
    @Override
    public AbortableFuture<Void> download(String url, NosThumbParam thumbParam, String path) {
        final NosTransferInfo info = new NosTransferInfo();
        info.setUrl(url);
        info.setPath(path);
        info.setTransferType(NosTransferInfo.TransferType.DOWNLOAD);
        final j task = b();
        // The raw URL is rewritten by j.a.c.c.a together with d.c.e() before use, while info keeps
        // the original URL unless a thumbnail is requested.
        final String sUrl = com.netease.nimlib.j.a.c.c.a(info.getUrl(), com.netease.nimlib.d.c.e());
        final String sPath = info.getPath();
        final com.netease.nimlib.j.a.a.d request;
        // With an empty URL or path nothing starts, no status is reported, the task is not called
        // and null is returned instead of a future.
        if (!TextUtils.isEmpty(sUrl) && !TextUtils.isEmpty(sPath)) {
            File file = new File(sPath);
            // An existing file at the target path counts as already downloaded: the task is called
            // as on success, no request is built and null is returned.
            if (file.exists()) {
                task.b(null).a();
                request = null;
            } else {
                String baseUrl = sUrl;
                // A thumbnail appends a query after '?'; for example Crop at 100 by 100 gives sUrl
                // + '?' + c.a(Crop, 100, 100). Crop and any unlisted value map to Crop. info's URL
                // is replaced, so later status reports carry the thumbnail URL.
                if (thumbParam != null) {
                    com.netease.nimlib.j.a.c.d thumbType;
                    switch (thumbParam.thumb) {
                        case Internal:
                            thumbType = com.netease.nimlib.j.a.c.d.Internal;
                            break;
                        case External:
                            thumbType = com.netease.nimlib.j.a.c.d.External;
                            break;
                        case Crop:
                        default:
                            thumbType = com.netease.nimlib.j.a.c.d.Crop;
                            break;
                    }
                    baseUrl = baseUrl + "?" + com.netease.nimlib.j.a.c.c.a(thumbType, thumbParam.width, thumbParam.height);
                    info.setUrl(baseUrl);
                }
                // A final copy is needed because baseUrl is reassigned and so cannot be captured
                // by the callback below.
                final String requestUrl = baseUrl;
                request = new com.netease.nimlib.j.a.a.d(baseUrl, sPath, new com.netease.nimlib.j.a.a.e() {
                    // Set by b(long); until that callback runs, progress reports pass a total of
                    // 0.
                    private long totalBytes;

                    @Override
                    public void a() {
                        info.setStatus(NosTransferStatus.transferring);
                        com.netease.nimlib.g.b.a(info);
                    }

                    // Progress is reported under requestUrl, the thumbnail URL when one was
                    // requested, with the total stored by b(long).
                    @Override
                    public void a(long currentBytes) {
                        com.netease.nimlib.g.b.b(requestUrl, currentBytes, totalBytes);
                    }

                    // Success reports transferred and then calls the task the same way the
                    // existing-file shortcut does.
                    @Override
                    public void b() {
                        info.setStatus(NosTransferStatus.transferred);
                        com.netease.nimlib.g.b.a(info);
                        task.b(null).a();
                    }

                    // c() reports fail and calls the task with 415, whereas d() below also reports
                    // fail but leaves the task untouched.
                    @Override
                    public void c() {
                        info.setStatus(NosTransferStatus.fail);
                        com.netease.nimlib.g.b.a(info);
                        if (task != null) {
                            task.a(415).a();
                        }
                    }

                    @Override
                    public void d() {
                        info.setStatus(NosTransferStatus.fail);
                        com.netease.nimlib.g.b.a(info);
                    }

                    @Override
                    public void b(long totalBytes) {
                        this.totalBytes = totalBytes;
                    }
                });
                com.netease.nimlib.j.a.a.f.a().a(request);
            }
        } else {
            request = null;
        }
        // Only a started download yields a future, and its abort always returns false.
        return request == null ? null : new com.netease.nimlib.g.g<com.netease.nimlib.j.a.a.d>(request) {
            @Override
            public boolean abort() {
                com.netease.nimlib.j.a.a.f.a().b(c);
                return false;
            }
        };
    }

    @Override
    public AbortableFuture upload(File file, String mimeType) {
        final NosTransferInfo info = new NosTransferInfo();
        info.setPath(file.getPath());
        info.setSize(file.length());
        info.setTransferType(NosTransferInfo.TransferType.UPLOAD);
        // The extension comes from mimeType when given, otherwise from l.a applied to the file
        // name.
        if (TextUtils.isEmpty(mimeType)) {
            info.setExtension(l.a(file.getName()));
        } else {
            info.setExtension(mimeType);
        }
        final j task = b();
        info.setStatus(NosTransferStatus.transferring);
        com.netease.nimlib.g.b.a(info);
        final String fPath = info.getPath();
        // The success callback stores the returned string as info's URL and passes it to task.b;
        // the failure callback reports fail and calls task.a(414). Both return true.
        final Runnable runnable = a_2.a().a(fPath, info.getMd5(), task, new w.a<String>() {
            @Override
            public boolean a(String result) {
                info.setStatus(NosTransferStatus.transferred);
                info.setUrl(result);
                com.netease.nimlib.g.b.a(info);
                task.b(result);
                return true;
            }

            @Override
            public boolean b(String result) {
                info.setStatus(NosTransferStatus.fail);
                com.netease.nimlib.g.b.a(info);
                task.a(414);
                return true;
            }
        });
        // Unlike download, upload always returns a future; abort hands the same runnable back to
        // a_2.a().a and returns false.
        return new com.netease.nimlib.g.g<Runnable>(runnable) {
            @Override
            public boolean abort() {
                a_2.a().a(runnable);
                return false;
            }
        };
    }
}
