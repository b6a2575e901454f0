/*
 * Reads typed animation parameters from one of two sources. At construction, init builds a
 * ParseState key and checks for an xml resource. If one is found, lookups go through AnimSceneEx.
 * Otherwise a map loaded by XmlParamLoader is used. For map lookups, the shared key is refilled
 * with the parameter id, default and name, then used to fetch a string. Strings that refer to
 * resources are resolved through Resources. All other strings are parsed as literals. Each lookup
 * rewrites that one key object, so lookups on one instance must not interleave.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.animation.AnimationUtils;

import com.hihonor.android.content.res.AnimSceneEx;

import java.security.InvalidParameterException;
import java.util.Map;

public class AnimSceneParser {
    public Context mContext;
    /**
     * Values keyed by ParseState; loaded only when no xml resource was found, otherwise left null.
     */
    public Map<ParseState, String> mParamMap;
    /**
     * Single key object reused by every lookup; setParameterNames overwrites its id, default and
     * name before each map access, so a match depends on how ParseState compares those fields.
     */
    public ParseState mParseState;
    public String mResourceName;
    /**
     * Set by checkXmlResource; true routes getValue to AnimSceneEx, false to the map.
     */
    public boolean mResourceXmlFlag;

    public AnimSceneParser(Context context, String resourceName) throws ParamException {
        this.mContext = context;
        this.mResourceName = resourceName;
        init();
    }

    public final void init() throws ParamException {
        this.mParseState = new ParseState();
        // The instance name is fixed at "0" and the resource name is set once here; only the
        // per-parameter fields change afterwards.
        this.mParseState.setInstanceName("0");
        this.mParseState.setResourceName(this.mResourceName);
        try {
            // The flag must be known before deciding whether to load the map, since the map is
            // skipped entirely when the xml resource exists.
            checkXmlResource();
            if (!this.mResourceXmlFlag) {
                this.mParamMap = XmlParamLoader.load(this.mContext, this.mResourceName);
                if (this.mParamMap == null) {
                    throw new ParamException("The parsed xml content is empty!");
                }
            }
        } catch (Resources.NotFoundException | ParamException e) {
            // A missing resource and the null-map error both surface as ParamException, keeping
            // only the original message.
            throw new ParamException(e.getMessage());
        }
    }

    public final Object getValueFromAnimScene(String paramId, String paramDefaultValue, String paramName, ParamType valueType) throws ParamException {
        // Each ParamType is passed as an int, from 0 for strings to 4 for interpolators; the id,
        // default value and name go through unchanged.
        switch (valueType) {
            case TYPE_STRING:
                return AnimSceneEx.getParameter(this.mContext, this.mResourceName, paramId, paramDefaultValue, paramName, 0);
            case TYPE_INT:
                return AnimSceneEx.getParameter(this.mContext, this.mResourceName, paramId, paramDefaultValue, paramName, 1);
            case TYPE_FLOAT:
                return AnimSceneEx.getParameter(this.mContext, this.mResourceName, paramId, paramDefaultValue, paramName, 2);
            case TYPE_BOOLEAN:
                return AnimSceneEx.getParameter(this.mContext, this.mResourceName, paramId, paramDefaultValue, paramName, 3);
            case TYPE_INTERPOLATOR:
                return AnimSceneEx.getParameter(this.mContext, this.mResourceName, paramId, paramDefaultValue, paramName, 4);
            default:
                throw new ParamException("Invalid type value");
        }
    }

    public final Object getValueFromMap(String paramId, String paramDefaultValue, String paramName, ParamType valueType) throws ParamException {
        setParameterNames(paramId, paramDefaultValue, paramName);
        boolean containsKey = this.mParamMap.containsKey(this.mParseState);
        if (containsKey) {
            String str = this.mParamMap.get(this.mParseState);
            // A value containing ':' is treated as a resource reference, and interpolators are
            // always resolved as resources; e.g. "app:integer/duration" is looked up, while "250"
            // is parsed literally.
            return (str.contains(":") || valueType == ParamType.TYPE_INTERPOLATOR) ? getResourceValue(valueType) : parseMappedValue(valueType);
        }
        throw new ParamException("No such parameters.");
    }

    public final void setParameterNames(String paramId, String paramDefaultValue, String paramName) {
        this.mParseState.setParamId(paramId);
        this.mParseState.setParamDefaultValue(paramDefaultValue);
        this.mParseState.setParamName(paramName);
    }

    // The mapped value has the form "package:type/name"
    public final int getResourceId() throws ParamException {
        String str = this.mParamMap.get(this.mParseState);
        // Splitting on ':' and '/' turns "app:integer/duration" into app, integer and duration;
        // any other part count, such as "app:duration", is rejected.
        String[] split = str.split("[:/]");
        if (split == null || split.length != 3) {
            throw new ParamException("Incorrect parameter name.");
        }
        // With the xml flag set, the package written in the value is used; otherwise the app's own
        // package replaces it, so only the type and name parts matter.
        if (this.mResourceXmlFlag) {
            return this.mContext.getResources().getIdentifier(split[2], split[1], split[0]);
        }
        return this.mContext.getResources().getIdentifier(split[2], split[1], this.mContext.getPackageName());
    }

    public final Object parseMappedValue(ParamType valueType) throws ParamException {
        String str = this.mParamMap.get(this.mParseState);
        switch (valueType) {
            case TYPE_STRING:
                return str;
            case TYPE_INT:
                try {
                    // The "0x" prefix is case-sensitive: "0x1F" gives 31, while "0X1F" falls to
                    // the decimal parse and fails; parseInt is signed, so "0xFFFFFFFF" also fails.
                    if (str.startsWith("0x")) {
                        return new Integer(Integer.parseInt(this.mParamMap.get(this.mParseState).substring(2), 16));
                    }
                    return new Integer(this.mParamMap.get(this.mParseState));
                } catch (Resources.NotFoundException e) {
                    throw new ParamException(e.getMessage());
                } catch (NumberFormatException e3) {
                    throw new ParamException("NumberFormatException: " + e3.getMessage());
                } catch (ClassCastException e4) {
                    throw new ParamException("ClassCastException: " + e4.getMessage());
                }
            case TYPE_FLOAT:
                try {
                    return new Float(this.mParamMap.get(this.mParseState));
                } catch (NumberFormatException e) {
                    throw new ParamException("NumberFormatException: " + e.getMessage());
                } catch (ClassCastException e2) {
                    throw new ParamException("ClassCastException: " + e2.getMessage());
                } catch (Resources.NotFoundException e5) {
                    throw new ParamException(e5.getMessage());
                }
            case TYPE_BOOLEAN:
                try {
                    // Only the exact strings "true" and "false" pass; "TRUE" or " true" is
                    // rejected rather than read as false.
                    if (!this.mParamMap.get(this.mParseState).equals("true") && !this.mParamMap.get(this.mParseState).equals("false")) {
                        throw new ParamException("parameter is not a boolean value, please check.");
                    }
                    return new Boolean(this.mParamMap.get(this.mParseState));
                } catch (Resources.NotFoundException e) {
                    throw new ParamException(e.getMessage());
                }
            // Interpolators do not arrive here from getValueFromMap, which sends them to
            // getResourceValue.
            default:
                throw new ParamException("Invalid type value");
        }
    }

    public final void checkXmlResource() {
        try {
            // getIdentifier returns 0 when no xml resource of that name exists in the fixed
            // package, which selects the map path.
            int resId = this.mContext.getResources().getIdentifier(this.mResourceName, "xml", "androidhnext");
            if (resId == 0) {
                this.mResourceXmlFlag = false;
            } else {
                this.mResourceXmlFlag = true;
            }
        } catch (InvalidParameterException e) {
            Log.d("AnimScene", "invalid parameters: " + e.getMessage());
            this.mResourceXmlFlag = false;
        }
    }

    public final Object getResourceValue(ParamType valueType) throws ParamException {
        int resourceId = getResourceId();
        // An id of 0 means getIdentifier found no match for the name, type and package.
        if (resourceId != 0) {
            switch (valueType) {
                case TYPE_STRING:
                    try {
                        return this.mContext.getResources().getString(resourceId);
                    } catch (Resources.NotFoundException e4) {
                        throw new ParamException(e4.getMessage());
                    }
                case TYPE_INT:
                    try {
                        return new Integer(this.mContext.getResources().getInteger(resourceId));
                    } catch (Resources.NotFoundException e3) {
                        throw new ParamException(e3.getMessage());
                    }
                case TYPE_FLOAT:
                    try {
                        // Resources.getFloat exists only from API 29; on older builds the
                        // ParamException thrown here passes through the catch, which handles only
                        // NotFoundException and NumberFormatException.
                        if (Build.VERSION.SDK_INT >= 29) {
                            return new Float(this.mContext.getResources().getFloat(resourceId));
                        }
                        throw new ParamException("Build SDK too old.To use this API,SDK should higher than 29");
                    } catch (Resources.NotFoundException | NumberFormatException e5) {
                        throw new ParamException(e5.getMessage());
                    }
                case TYPE_BOOLEAN:
                    try {
                        return new Boolean(this.mContext.getResources().getBoolean(resourceId));
                    } catch (Resources.NotFoundException e2) {
                        throw new ParamException(e2.getMessage());
                    }
                case TYPE_INTERPOLATOR:
                    try {
                        return AnimationUtils.loadInterpolator(this.mContext, resourceId);
                    } catch (Resources.NotFoundException e) {
                        throw new ParamException(e.getMessage());
                    }
                default:
                    throw new ParamException("Invalid type value");
            }
        }
        throw new ParamException("get error resId = 0, please check parameter format");
    }

    public Object getValue(String paramId, String paramDefaultValue, String paramName, ParamType valueType) throws ParamException {
        // Dispatches on the flag chosen in init: the AnimSceneEx path needs no map, while the map
        // path needs the load in init to have succeeded.
        if (this.mResourceXmlFlag) {
            return getValueFromAnimScene(paramId, paramDefaultValue, paramName, valueType);
        }
        return getValueFromMap(paramId, paramDefaultValue, paramName, valueType);
    }
}
