/*
 * Adapts an OkHttp Callback into main-thread callbacks. OkHttp calls onFailure or onResponse on
 * its own thread, and each posts a Runnable to the handler that calls onCompleted and then either
 * onError or the typed onResponse. The type T is read once in the constructor from the subclass's
 * generic superclass. A subclass with no type argument gets String and receives the body text
 * unchanged, while any other type is parsed with Gson. onError shows a toast only when showNetWork
 * is true and a Context was given, and the boolean constructor leaves context null.
 */
package com.elralor.baseutils.util.http.okhttp;

import android.content.Context;
import android.os.Looper;

import com.elralor.baseutils.util.LogUtil;
import com.elralor.baseutils.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class HttpCallback<T> implements Callback{
	/** 
     * 开始回调 
     */
    public void onStart()
    {
    }

    /** 
     * 统一异常(used for NetWork,Resolve,HttpStaus 200,ect.Exceptions) 
     * @param error HttpException或者是解析异常 
     */
    public void onError(Exception error) {
        if(!showNetWork||context==null)
            return;
        if(error instanceof HttpException){
            ToastUtil.show(context, error.getMessage());
        }else
            ToastUtil.show(context, "网络异常");
    }

    /**
     * 成功
     * @param t
     */
    public abstract void onResponse(T t);

    /**
     * 结束回调
     */
    public void onCompleted()
    {
    }

    private Context context;
    boolean showNetWork=true;//是否显示请求异常框

    private Type mType;

    /**
     * 不显示错误toast
     */
    public HttpCallback(boolean showNetWork) {
        this.showNetWork=showNetWork;
        // getClass() is the runtime subclass, so an anonymous new HttpCallback<User>(ctx){}
        // resolves mType to User.
        mType=getSuperclassTypeParameter(getClass());
    }
    public HttpCallback(Context context) {
        super();
        this.context = context;
        mType=getSuperclassTypeParameter(getClass());
    }

    private Type getSuperclassTypeParameter(Class<?> subclass)
    {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class)
        {
            // Reached when the subclass extends HttpCallback without type arguments.
            return String.class;
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // The first actual type argument is T, canonicalized into a form Gson can use for
        // fromJson.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    protected Call call;
    protected void setCall(Call call) {
        this.call = call;
    }
    private android.os.Handler handler;
    public void setHandler(android.os.Handler handler) {
        this.handler = handler;
    }
    public android.os.Handler getHandler() {
        // Falls back to a main-looper handler when async has not supplied one.
        if(handler==null)
            handler=new android.os.Handler(Looper.getMainLooper());
        return handler;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                onCompleted();
                onError(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here, off the main thread, because string() does blocking I/O and the
        // body can be consumed only once.
        final String result=response.body().string();
        final int code=response.code();
        LogUtil.i("HttpCallback",result);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                onCompleted();
                // Any code other than exactly 200, including other 2xx codes, becomes an
                // HttpException carrying the code.
                if(code!=200){
                    onError(new HttpException("请求异常,错误码:"+code));
                }else {
                    if(mType==String.class){
                        onResponse((T)result);
                    }else {
                        Object data=null;
                        try {
                            // A parse failure becomes a generic HttpException and returns early,
                            // so onResponse is skipped.
                            data=new Gson().fromJson(result,mType);
                        }catch (Exception e){
                            onError(new HttpException("数据异常"));
                            return;
                        }
                        onResponse((T)data);
                    }
                }
            }
        });
    }
}
