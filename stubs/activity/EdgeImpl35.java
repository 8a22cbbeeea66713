// Stand-in for AndroidX EdgeToEdgeApi35: sets up the window as from API 30.
package activity;

public class EdgeImpl35 extends EdgeImpl30 {
}
