/*
 * Picks a view holder class and layout for each row from registrations and builds holders by
 * reflection. Registration methods store ComponentInfo records that hold model classes plus
 * functions choosing a holder class and layout per item. getItemViewType maps an item's class to
 * the ComponentInfo whose model class is its nearest superclass, then getTypeInfo turns the item's
 * exact class, holder class and layout id into a TypeInfo whose index in components is the view
 * type. onCreateViewHolder reads that TypeInfo back, inflates the layout and calls the stored
 * constructor, and onBindViewHolder calls onBind directly on Bindable holders or reflectively on
 * MultiViewHolder subclasses. Items with no match get a hidden placeholder row.
 */
package lib.core.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import timber.log.Timber;

public class ComponentAdapter<T, U extends RecyclerView.ViewHolder> extends ArrayListAdapter<T, U> {
    /**
     * Every distinct combination seen so far; an entry's index is its typeId, so entries are only
     * ever appended.
     */
    ArrayList<TypeInfo> components = new ArrayList<>();
    /**
     * Registration order matters: when two model classes are equally near an item's class, the
     * earlier registration wins.
     */
    ArrayList<ComponentInfo> componentInfos = new ArrayList<>();
    /**
     * Cache from an item's exact class to its chosen ComponentInfo, null when nothing matched;
     * filled by getItemViewType and not cleared by later registrations.
     */
    HashMap<Class, ComponentInfo> componentInfoMap = new HashMap<>();
    /**
     * Cache from an item's exact class to the onBind method used for it on a MultiViewHolder, null
     * when no overload accepts it.
     */
    HashMap<Class, Method> multiMethodMap = new HashMap<>();

    /**
     * View type for items with no registration; being negative, it never collides with an index
     * into components.
     */
    static final int UNKNOWN_ID = -1;

    /**
     * Two-argument function, called with an item and its position to choose a holder class or a
     * layout id.
     */
    public static abstract class Func2<X, Y, Z> {
        public abstract Z call(X x, Y y);
    }

    public static abstract class ViewHolder<V> extends RecyclerView.ViewHolder implements Bindable<V> {
        public ViewHolder(View itemView) {
            super(itemView);
            // Binds the subclass's annotated view fields once the item view exists.
            ButterKnife.inject(this, itemView);
        }

        @Override
        public abstract void onBind(V data, int position);
    }

    public static abstract class MultiViewHolder extends RecyclerView.ViewHolder {
        public MultiViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    public interface Bindable<V> {
        void onBind(V data, int position);
    }

    private class ComponentInfo<X> {
        HashSet<Class<X>> modelClasses = new HashSet<>();
        /**
         * May return a different holder for different items or positions; it is called again on
         * every getItemViewType.
         */
        Func2<X, Integer, Class<Bindable<X>>> holderFunc;
        Func2<X, Integer, Integer> layoutFunc;
        /**
         * Passed as the first constructor argument, or null when the holder takes only the view or
         * a Context.
         */
        Object context;
    }

    private class TypeInfo {
        Class modelClass;
        Class holderClass;
        int layoutId;
        Constructor<?> constructor;
        int typeId;
        ComponentInfo componentInfo;
    }

    public ComponentAdapter(Context context) {
        super(context);
    }

    public static int getLayoutIdForClass(Class<?> clazz) {
        // getAnnotation only sees the annotation if it is retained at runtime; 0 means no layout,
        // so the holder is built from a Context instead of a view.
        ComponentLayoutId componentLayoutId = clazz.getAnnotation(ComponentLayoutId.class);
        return (componentLayoutId != null) ? componentLayoutId.value() : 0;
    }

    public void registerMultiViewHolder(Class<? extends MultiViewHolder> multiHolder) {
        registerMultiViewHolder(null, multiHolder, getLayoutIdForClass(multiHolder));
    }

    public void registerMultiViewHolder(@NonNull Object context, Class<? extends MultiViewHolder> multiHolder) {
        registerMultiViewHolder(context, multiHolder, getLayoutIdForClass(multiHolder));
    }

    public void registerMultiViewHolder(Object context, Class<? extends MultiViewHolder> multiHolder, int layoutId) {
        // Trigger an exception here if the constructor can't be found
        getConstructorForHolder(multiHolder, context, layoutId);

        Method[] methods = multiHolder.getMethods();

        ComponentInfo info = new ComponentInfo();

        // getMethods includes inherited public methods, so each public onBind(X, int) adds X as a
        // model class this holder can show.
        for (Method method : methods) {
            Class[] params = method.getParameterTypes();
            if ("onBind".equals(method.getName()) && params.length == 2 && params[1] == int.class) {
                info.modelClasses.add(params[0]);
            }
        }
        info.context = context;
        // Holder and layout are fixed for every item; the choice between onBind overloads happens
        // per item in onBindViewHolder.
        info.holderFunc = new Func2() {public Object call(Object data, Object position) { return multiHolder; } };
        info.layoutFunc = new Func2() {public Integer call(Object data, Object position) { return layoutId;  } };
        componentInfos.add(info);
    }

    // Register a view holder that provides its own binding information
    public <X, V extends Bindable<X>> void registerViewHolder(Class<V> itemHolder) {
        registerViewHolder(null, itemHolder);
    }

    public <X, V extends Bindable<X>> void registerViewHolder(Object context, Class<V> itemHolder) {
        registerViewHolder(context, itemHolder, getLayoutIdForClass(itemHolder));
    }


    public <X, V extends Bindable<X>> void registerViewHolder(Object context, Class<V> itemHolder, int layoutId) {
        // A non-static member class's constructors take the enclosing instance as their first
        // parameter, so the context must supply it.
        if (itemHolder.isMemberClass()) {
            boolean isStatic = Modifier.isStatic(itemHolder.getModifiers());
            if (!isStatic && context == null) {
                throw new RuntimeException(String.format("Unable to register view holder. The holder class (%s) is an inner class, but no context was provided.", itemHolder.getName()));
            }
        }

        Class<X> modelClass = null;
        if (ViewHolder.class.isAssignableFrom(itemHolder)) {
            // Reads the type argument of the direct superclass, so a holder declared as extending
            // ViewHolder<String> gives String; the cast needs that superclass written with a type
            // argument.
            ParameterizedType superType = (ParameterizedType)itemHolder.getGenericSuperclass();
            modelClass = (Class)superType.getActualTypeArguments()[0];
        } else if (Bindable.class.isAssignableFrom(itemHolder)) {
            // Only interfaces the holder declares itself are searched; if none is Bindable with a
            // type argument, the model class stays null.
            Type[] types = itemHolder.getGenericInterfaces();
            for (Type t : types) {
                if (t instanceof ParameterizedType && Bindable.class.equals(((ParameterizedType) t).getRawType())) {
                    ParameterizedType bindableType = (ParameterizedType)t;
                    modelClass = (Class)bindableType.getActualTypeArguments()[0];
                    break;
                }
            }
        }
        addComponentType(context, modelClass, itemHolder, layoutId);
    }

    public <X, V extends Bindable<X>> void addComponentType(Class<X> itemClass, Class<V> itemHolder) {
        addComponentType(itemClass, itemHolder, getLayoutIdForClass(itemHolder));
    }

    public <X, V extends Bindable<X>> void addComponentType(Class<X> itemClass, Class<V> itemHolder, int layoutId) {
        addComponentType(null, itemClass, itemHolder, layoutId);
    }

    // The context, when given, is passed as the first constructor argument of the holder class
    public <X, V extends Bindable<X>> void addComponentType(Object context, Class<X> itemClass, Class<V> holderClass) {
        addComponentType(context, itemClass, holderClass, getLayoutIdForClass(holderClass));
    }

    public <X, V extends Bindable<X>> void addComponentType(Object context, Class<X> itemClass, Class<V> holderClass, int layoutId) {
        if (holderClass.isMemberClass()) {
            boolean isStatic = Modifier.isStatic(holderClass.getModifiers());
            if (!isStatic && context == null) {
                throw new RuntimeException(String.format("Unable to register component. The holder class (%s) is an inner class, but no context was provided.", holderClass.getName()));
            }
        }

        // Trigger an exception here if the constructor can't be found
        getConstructorForHolder(holderClass, context, layoutId);

        // Constant functions wrapping the fixed holder class and layout id, so both registration
        // paths share addComplexComponentType.
        Func2<X, Integer, Class<? extends V>> holderFunc = new Func2<X, Integer, Class<? extends V>>() {
            public Class<? extends V> call(X x, Integer y) { return holderClass; }
        };
        Func2<X, Integer, Integer> layoutFunc = new Func2<X, Integer, Integer>() {
            public Integer call(X x, Integer y) { return layoutId; }
        };
        addComplexComponentType(context, itemClass, holderFunc, layoutFunc);
    }

    public <X, V extends Bindable<X>> void addComplexComponentType(Object context, Class<X> itemClass, Func2<X, Integer, Class<? extends V>> holderFunc) {
        addComplexComponentType(context, itemClass, holderFunc, new Func2<X, Integer, Integer>() {
            // The layout comes from the ComponentLayoutId annotation of whichever holder class
            // holderFunc picks for this item.
            public Integer call(X x, Integer y) { return getLayoutIdForClass(holderFunc.call(x, y));}
        });
    }

    public <X, V extends Bindable<X>> void addComplexComponentType(Object context, Class<X> itemClass, Func2<X, Integer, Class<? extends V>> holderFunc, Func2<X, Integer, Integer> layoutFunc) {
        // Nothing is checked here; a missing constructor shows up only when getTypeInfo first
        // needs it.
        ComponentInfo componentInfo = new ComponentInfo<X>();

        componentInfo.context = context;
        componentInfo.holderFunc = holderFunc;
        componentInfo.layoutFunc = layoutFunc;
        componentInfo.modelClasses.add(itemClass);

        componentInfos.add(componentInfo);
    }

    private Constructor getConstructor(Class clazz, Class... params) {
        Constructor[] constructors = clazz.getConstructors();
        for (Constructor constructor : constructors) {
            Class[] paramTypes = constructor.getParameterTypes();
            // Two wanted types mean a context plus a view or Context; extra trailing parameters
            // are not checked, and the first match in getConstructors order is returned.
            if (params.length > 1) {
                if (paramTypes.length >= 2 && paramTypes[0].isAssignableFrom(params[0]) && paramTypes[1].isAssignableFrom(params[1])) {
                    return constructor;
                }
            } else {
                if (paramTypes.length >= 1 && paramTypes[0].isAssignableFrom(params[0])) {
                    return constructor;
                }
            }
        }
        return null;
    }

    public Constructor getConstructorForHolder(Class holderClass, Object context, int layoutId) {
        // A nonzero layout id means the adapter inflates the view and the holder takes it; zero
        // means the holder gets a Context and builds its own view.
        Class targetType = (layoutId != 0) ? View.class : Context.class;

        Constructor constructor;
        if (context != null) {
            // Uses the context's runtime class, so a constructor declared with any supertype of it
            // also matches.
            constructor = getConstructor(holderClass, context.getClass(), targetType);
        } else {
            constructor = getConstructor(holderClass, targetType);
        }

        if (constructor == null) {
            String msg;

            if (context != null) {
                msg = String.format("Unable to determine a constructor (layout id %d) for %s with arguments %s and %s", layoutId, holderClass, context.getClass(), targetType);
            } else {
                msg = String.format("Unable to determine a constructor (layout id %d) for %s with argument %s", layoutId, holderClass, targetType);
            }
            throw new RuntimeException(msg);
        }
        // Android lets this class call a public constructor of a package-private holder; the JVM
        // needs it made accessible.
        constructor.setAccessible(true);
        return constructor;
    }

    public <X> TypeInfo getTypeInfo(X data, int position, ComponentInfo<X> componentInfo) {
        // Both functions run on every call from getItemViewType, before the search below.
        Integer layoutId = componentInfo.layoutFunc.call(data, position);
        Class<?> holderClass = componentInfo.holderFunc.call(data, position);

        int componentsSize = components.size();
        for (int i = 0; i < componentsSize; ++i) {
            TypeInfo typeInfo = components.get(i);
            // Matches on the item's exact class, so two subclasses sharing one registration still
            // get separate view types.
            if (typeInfo.modelClass.equals(data.getClass()) && typeInfo.holderClass.equals(holderClass) && typeInfo.layoutId == layoutId) {
                return typeInfo;
            }
        }

        TypeInfo typeInfo = new TypeInfo();

        typeInfo.modelClass = data.getClass();
        typeInfo.layoutId = layoutId;
        typeInfo.holderClass = holderClass;
        // Equal to the index the entry gets below, which lets getTypeInfo(int) fetch it by view
        // type.
        typeInfo.typeId = components.size();
        typeInfo.componentInfo = componentInfo;

        Object context = componentInfo.context;
        // Throws here, while the view type is being computed, if the holder has no matching
        // constructor.
        typeInfo.constructor = getConstructorForHolder(holderClass, context, layoutId);

        components.add(typeInfo);

        return typeInfo;
    }

    public TypeInfo getTypeInfo(int typeId) {
        // A negative id would throw, so UNKNOWN_ID has to be handled before calling this.
        return (typeId < components.size()) ? components.get(typeId) : null;
    }

    private int classDistance(Class parent, Class child) {
        int d = 0;
        // Counts superclass steps only, and interfaces are never on that chain; for example,
        // parent Object and child String give 1, while parent CharSequence gives -1.
        while (child != null && child != parent) {
            child = child.getSuperclass();
            d++;
        }
        return (child != parent) ? -1 : d;
    }

    @Override
    public int getItemViewType(int position) {
        T data = getItem(position);
        Class itemClass = data.getClass();
        // containsKey rather than get, because a cached null also records that no registration
        // matched.
        if (!componentInfoMap.containsKey(itemClass)) {
            ComponentInfo componentInfoMatch = null;
            int bestDist = Integer.MAX_VALUE;
            for (ComponentInfo componentInfo : componentInfos) {
                for (Iterator iterator = componentInfo.modelClasses.iterator(); iterator.hasNext();) {
                    Class clazz = (Class) iterator.next();
                    int dist = classDistance(clazz, itemClass);
                    // Strict less-than keeps the first of equally near candidates; model classes
                    // Object and Number with an Integer item give distances 2 and 1, so Number's
                    // registration wins.
                    if (dist != -1 && dist < bestDist) {
                        componentInfoMatch = componentInfo;
                        bestDist = dist;
                    }
                }
            }
            componentInfoMap.put(itemClass, componentInfoMatch);
        }

        ComponentInfo componentInfo = componentInfoMap.get(itemClass);
        if (componentInfo != null) {
            return getTypeInfo(data, position, componentInfo).typeId;
        }
        return UNKNOWN_ID;
    }

    @Override
    public U onCreateViewHolder(ViewGroup parent, int viewType) {
        U holder = null;

        if (viewType == UNKNOWN_ID) {
            // UnknownObjectHolder is a non-static inner class, created here with this adapter as
            // its enclosing instance.
            holder = (U) new UnknownObjectHolder(LayoutInflater.from(getContext()).inflate(R.layout.row_unknown, parent, false));
        } else {
            TypeInfo typeInfo = getTypeInfo(viewType);
            if (typeInfo != null) {
                TypeInfo info = components.get(viewType);

                View view = null;
                // Only positive layout ids are inflated; otherwise the holder gets the adapter's
                // Context.
                if (info.layoutId > 0) {
                   view = LayoutInflater.from(getContext()).inflate(info.layoutId, parent, false);
                }
                try {
                    Object context = info.componentInfo.context;
                    if (context != null) {
                        // Argument order matches the lookup in getConstructorForHolder: context
                        // first, then the view or Context.
                        holder = (view != null) ? (U)info.constructor.newInstance(context, view) : (U)info.constructor.newInstance(context, getContext());
                    } else {
                        holder = (view != null) ? (U)info.constructor.newInstance(view) : (U)info.constructor.newInstance(getContext());
                    }
                } catch (InvocationTargetException e) {
                    // The cause holds the exception thrown inside the holder's constructor.
                    Timber.e(e.getCause(), "Failed to create view holder");
                } catch (InstantiationException e) {
                    Timber.e(e, "Failed to create view holder");
                } catch (IllegalAccessException e) {
                    Timber.e(e, "Failed to create view holder");
                }
                if (holder == null) {
                    throw new RuntimeException("Failed to create view holder");
                }
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(U holder, int position) {

        // UnknownObjectHolder and every ViewHolder subclass take this branch, because ViewHolder
        // implements Bindable.
        if (holder instanceof Bindable) {
            ((Bindable)holder).onBind(getItem(position), position);
        } else if (holder instanceof MultiViewHolder) {
            T data = getItem(position);

            if (!multiMethodMap.containsKey(data.getClass())) {
                Method[] methods = holder.getClass().getMethods();
                Method matchedMethod = null;
                int bestDist = Integer.MAX_VALUE;
                for (Method method : methods) {
                    Class[] params = method.getParameterTypes();
                    // Same onBind(X, int) test as in registerMultiViewHolder; the overload whose
                    // parameter is the nearest superclass of the item's class wins, so
                    // onBind(Number, int) beats onBind(Object, int) for an Integer.
                    if ("onBind".equals(method.getName()) && params.length == 2 && params[1] == int.class) {
                        int dist = classDistance(params[0], data.getClass());
                        if (dist != -1 && dist < bestDist) {
                            bestDist = dist;
                            matchedMethod = method;
                        }
                    }
                }
                // Keyed by the item's class alone, not by holder class.
                multiMethodMap.put(data.getClass(), matchedMethod);
            }

            Method method = multiMethodMap.get(data.getClass());
            // With no matching overload, the row is left unbound.
            if (method != null) {
                try {
                    // As for the constructors: the JVM needs a package-private holder's public
                    // onBind made accessible.
                    method.setAccessible(true);
                    method.invoke(holder, data, position);
                } catch (InvocationTargetException e) {
                    // Exceptions thrown inside onBind are printed and not rethrown.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class UnknownObjectHolder extends ComponentAdapter.ViewHolder<T> {
        @InjectView(R.id.text) TextView text;

        public UnknownObjectHolder(View itemView) {
            super(itemView);
            // Hidden, so rows without a registered holder take no visible space; onBind still
            // fills in the text.
            itemView.setVisibility(View.GONE);
        }

        @Override
        public void onBind(T data, int position) {
            text.setText("No view holder found for: " + data.getClass());
        }
    }
}
