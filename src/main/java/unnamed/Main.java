package unnamed;

public class Main {

    public static void main(String[] args) {
        TestReporter reporter = new TestReporter();
        Config config = new Config(reporter);
        new SheetTestRunner(reporter, config).runTests();
        // the self-healing driver's client threads would keep the program alive for a minute more
        System.exit(0);
    }
}
