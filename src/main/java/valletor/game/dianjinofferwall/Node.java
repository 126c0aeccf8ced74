package valletor.game.dianjinofferwall;

/**
 * Tree node tied to the SolverThread that created it. A new node has no links, count 0 and height
 * 2.
 */
final class Node{
	final SolverThread owner;
	public int height;
	public Node left;
	public Node right;
	public Node parent;
	public int count;
	Node(SolverThread owner){
		this.owner = owner;
		left = null;
		right = null;
		parent = null;
		count = 0;
		height = 2;
	}
}
