package unnamed;

public class Main {

    public static void main(String[] args) {
        TestReporter reporter = new TestReporter();
        Config config = new Config(reporter);
        new SheetTestRunner(reporter, config).runTests();
    }
}
