/*
 * Reads the two play-mode flags from the "model" preferences in the constructor. Callers change
 * _type or _model directly, then call flush to save them.
 */
package prinedor.tv.com.prinedor.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 播放模式：_type（0/1）与 _model（0/1），组合成 0..3。构造时读取，flush 保存。
 */
public class ModelHelper {
    private static final String _pref_name = "model";
    private SharedPreferences _sp;
    public int _type;
    public int _model;

    public ModelHelper(Context context) {
        _sp = context.getSharedPreferences(_pref_name, Context.MODE_PRIVATE);
        _type = _sp.getInt("type", 0);
        _model = _sp.getInt("model", 0);
    }

    public int get_model() {
        // Combines the two flags into one index; for example, _type 1 and _model 0 give 2.
        return _type * 2 + _model;
    }

    public void flush() {
        _sp.edit().putInt("type", _type).putInt("model", _model).commit();
    }
}
