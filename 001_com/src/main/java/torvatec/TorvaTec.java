package torvatec;

/**
 * A comparison program for DEXW resource identifiers and
 * language resource files.
 * The resource identifiers are defined in an interface, the
 * language resources are in classes.<p>
 * It cannot tell you whether a language property is being used.
 * It can only tell you that all the resources are there for
 * an identier, and that all the resource defined are actually
 * defined in the interface.<p>
 *
 * For usage, see the help() method.
 */
public class
TorvaTec {

    private static final String version = "1.1.002";


    private
    TorvaTec(String args[])
    {
    System.out.println("Resource concordance for dexw:");

    // The first argument is always the interface, and main makes sure at least one language class
    // follows it.
    DexwResources res = new DexwResources(args[0]);
    boolean ok = res.isGood();

    if (ok)
        {
        // Each language class is checked against the same resource interface; a failure is printed
        // and the loop carries on with the next class.
        for (int i = 1; i < args.length; i++)
            {
        LanguageResource lang = new LanguageResource(args[i]);
        ok = lang.isGood();
        if (ok)
            {
            Concordance conc = new Concordance(res, lang);
            ok = conc.run();
            }
            }
        }

    }



    private static void
    help()
    {
        System.out.println("TorvaTec " + version + ":");
        System.out.println("A program for running a concordance on language resources for dexw.");
        System.out.println("The syntax is");
        System.out.println("    TorvaTec <Res interface> <language class>+");
        System.out.println("The first the interface to the resource indentifiers.");
        System.out.println("The second, and optional folliwing classes, are the resouces to check.");
        System.out.println("The path to the class files must be set with -classpath in the Java runtime.");
    }



    public static void
    main(String args[])
    {

    // With fewer than two arguments there is nothing to compare, so only the usage text is
    // printed.
    if (args.length < 2) {
        help();
    } else {
        /* asside from encapsulating the args, there is no reason to instantiate this object
         * so we'll just ignore the instance.
         */
        new TorvaTec(args);
    }
    
    }

}
