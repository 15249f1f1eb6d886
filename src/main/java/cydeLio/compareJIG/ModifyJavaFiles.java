package cydeLio.compareJIG;

import cydeLio.helper.CCDHashMapList;
import cydeLio.helper.exception.InternalFailureException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.ChildPropertyDescriptor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.TextElement;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;

public class ModifyJavaFiles {

	private CCDHashMapList<CompilationUnit, BodyDeclaration> mapBodyDeclaration = new CCDHashMapList<CompilationUnit, BodyDeclaration>();
	private CCDHashMapList<CompilationUnit, Block> mapBlock = new CCDHashMapList<CompilationUnit, Block>();

	private boolean disableBlocks = false;
	private final static String JAVADOC = "@modified";

	public void disableBlocks() {
		disableBlocks = true;
	}

	/*
	 * note that we enforce a BodyDeclaration to be unique inside the mapping.
	 * If a given AST node is contained inside a body declaration, we are only
	 * interested in adding "@modified" to such declaration once. Therefore, we
	 * use the addOnce() method.
	 */
	public void addNode(ASTNode node) {
		// The node must be in a tree whose root is a CompilationUnit, otherwise this cast throws.
		CompilationUnit compUnit = (CompilationUnit) node.getRoot();

		/*
		 * check if the node is a part of a body declaration. If so, add the
		 * declaration to the mapping
		 */
		BodyDeclaration bodyDecl = findBodyDeclaration(node);
		if (bodyDecl != null) {
			mapBodyDeclaration.addOnce(compUnit, bodyDecl);
		}

		/*
		 * Add block of statements, which includes the given node, to the
		 * mapping
		 */
		Block block = findBlock(node);
		if (block != null) {
			mapBlock.addOnce(compUnit, block);
		}
	}

	/* determines if the given node is part of a body declaration. */
	private BodyDeclaration findBodyDeclaration(ASTNode node) {
		// Walks upward from the node itself and returns the nearest match; the root is never
		// tested.
		while (node.getParent() != null) {
			if (node instanceof BodyDeclaration) {
				return (BodyDeclaration) node;
			}
			node = node.getParent();
		}
		return null;
	}

	private Block findBlock(ASTNode node) {
		while (node.getParent() != null) {
			if (node instanceof Block) {
				return (Block) node;
			}
			node = node.getParent();
		}
		return null;
	}

	/* adds "@modified" to all body declarations inside the mapping */
	public void modifyAll() throws InternalFailureException {
		// One timestamp is shared by every file changed in this run.
		String modifiedString = JAVADOC + " " + new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss").format(new Date());
		for (Map.Entry<CompilationUnit, List<BodyDeclaration>> entry : mapBodyDeclaration) {
			CompilationUnit cu = entry.getKey();
			AST ast = cu.getAST();
			cu.recordModifications();
			ASTRewrite rewriter = ASTRewrite.create(ast);
			addModifiedInJavadoc(modifiedString, entry.getValue(), ast, rewriter);

			if (!disableBlocks) {
				// Blocks are written only for units that also have a body declaration entry, since
				// the loop runs over that map.
				addModified(modifiedString, mapBlock.get(cu), rewriter);
			}

			ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();

			/* the path to the ICompilationUnit */
			IPath path = null;
			if (cu.getJavaElement() != null) {
				path = cu.getJavaElement().getPath();
			} else {
				// Units parsed without a Java element have no file path and cannot be written
				// back.
				throw new AssertionError("unsupported operation: modified project has to be internal");
			}
			try {
				try {
					// Every connect needs a matching disconnect; the finally block provides it
					// even when the edit fails.
					bufferManager.connect(path, LocationKind.IFILE, null);
					ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(path, LocationKind.IFILE);
					IDocument document = textFileBuffer.getDocument();
					// The edits are computed against the unit's source text, so the document must
					// still match the parsed file.
					TextEdit textEdit = rewriter.rewriteAST();
					textEdit.apply(document);
					// overwrite is false, so the commit does not overwrite a file that has changed
					// on disk in the meantime.
					textFileBuffer.commit(null, false);
				} catch (MalformedTreeException | BadLocationException | CoreException e) {
					throw new InternalFailureException(e);
				}
			} finally {
				try {
					bufferManager.disconnect(path, LocationKind.IFILE, null);
				} catch (CoreException e) {
					throw new InternalFailureException(e);
				}
			}
		}
		/* clean all mappings */
		mapBlock.clear();
		mapBodyDeclaration.clear();
	}

	/* adds comments to any block in the mapping */
	private void addModified(String modifiedString, List<Block> list, ASTRewrite rewriter) {
		for (Block block : list) {
			ListRewrite listRewrite = rewriter.getListRewrite(block, Block.STATEMENTS_PROPERTY);

			// The placeholder is written verbatim as the first statement of the block, giving a
			// line comment "// @modified" with the time.
			Statement placeHolder = (Statement) rewriter.createStringPlaceholder("// " + modifiedString,
					ASTNode.EMPTY_STATEMENT);
			listRewrite.insertFirst(placeHolder, null);
		}
	}

	/* adds "@modified" to all bodyDeclaration in the list */
	private void addModifiedInJavadoc(String modifiedString, List<BodyDeclaration> list, AST ast, ASTRewrite rewriter) {
		for (final BodyDeclaration decl : list) {
			Javadoc jc = null;
			/* if no previous javadoc is present */
			if (decl.getJavadoc() == null) {
				ChildPropertyDescriptor descriptor = decl.getJavadocProperty();
				jc = (Javadoc) rewriter.get(decl, descriptor);
				jc = ast.newJavadoc();

				TagElement tag = ast.newTagElement();
				TextElement te = ast.newTextElement();
				tag.fragments().add(te);
				te.setText(modifiedString);

				/* we have to create the javadoc tag before assigning it */
				jc.tags().add(tag);
				rewriter.set(decl, descriptor, jc, null);
			} else {
				jc = decl.getJavadoc();

				/* find any previous "@modified" tag, which gets replaced */
				TagElement toReplace = null;
				for (Object object : jc.tags()) {
					TagElement tag = (TagElement) object;
					// If several "@modified" tags exist, only the last one is replaced; earlier
					// ones stay.
					if (JAVADOC.equals(tag.getTagName())) {
						toReplace = tag;
					}
				}

				ListRewrite listRewrite = rewriter.getListRewrite(jc, Javadoc.TAGS_PROPERTY);
				// The placeholder text starts with "@modified", so it shows up as a tag in the
				// existing javadoc.
				TagElement tag = (TagElement) rewriter.createStringPlaceholder(modifiedString, ASTNode.TAG_ELEMENT);
				if (toReplace != null) {
					listRewrite.remove(toReplace, null);
				}
				listRewrite.insertLast(tag, null);

			}
		}
	}
}
