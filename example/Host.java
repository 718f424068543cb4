// The host's part and no more: calls a public static method of com.af.plugin.newApplyUtils by name
// with String arguments, as the platform's business logic would, and prints what it returns.
// java -cp "target/classes:target/dependency/*" example/Host.java METHOD [ARG ...]

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public class Host {
    public static void main(String[] args) throws Exception {
        // Everything after the method name is passed on as String arguments; an empty command line
        // makes copyOfRange throw before any lookup.
        Object[] callArgs = Arrays.copyOfRange(args, 1, args.length);
        for (Method method : Class.forName("com.af.plugin.newApplyUtils").getMethods()) {
            // Only name, arity and static are matched, so the first public overload with that many
            // parameters wins.
            if (method.getName().equals(args[0]) && method.getParameterCount() == callArgs.length
                    && Modifier.isStatic(method.getModifiers())) {
                // A void method prints null.
                System.out.println(method.invoke(null, callArgs));
                return;
            }
        }
        throw new NoSuchMethodException(args[0] + " with " + callArgs.length + " arguments");
    }
}
